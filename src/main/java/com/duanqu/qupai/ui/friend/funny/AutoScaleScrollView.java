/*
 * A vertical ScrollView whose only child is a LinearLayout of AutoScaleMenuItem rows, restacked on
 * every draw so the row under the scroll offset is 310 dp tall and the rows after it shrink to 63
 * dp. The row after the current one grows as the offset moves through the current row.
 * onScrollChanged stores the offset in mTop, which onDraw and onTouchEvent both read. onDraw also
 * records the real row count that the snap on finger lift needs, so no snapping happens before the
 * first draw.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.widget.PullToRefreshScrollView;

public class AutoScaleScrollView extends ScrollView { 
	private final String TAG = AutoScaleScrollView.class.getSimpleName();
	
    private static final float mItemHeightInDp = 310.0f;
    private static final float mNextItemHeightInDp = 63.0f;
    
	private int mTop = 0;
	private int mVirtualViewCount = 0;
	private int mChildCount;
	private Rect mLastRect ;
	private boolean isDone;
	private int preY, nowY;
	private Context mContext;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	
	public AutoScaleScrollView (Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Placeholder only; onDraw resets this rectangle before each stacking pass.
		mLastRect = new Rect(0, 0, MySystemParams.getInstance().screenWidth, DensityUtil.dip2px(mContext, mItemHeightInDp));
	}
	
    public interface IsFullListener {
    	void isFull();
    }
    private IsFullListener mIsFullListener;

    public void setmIsFullListener(IsFullListener mIsFullListener) {
        this.mIsFullListener = mIsFullListener;
    }

	/**
	 * Divides the scroll offset by the full row height in px. At density 2 a row is 620 px, so
	 * scrollY 930 gives 1.5: the integer part is the current row and the fraction is how far the
	 * transition to the next row has gone.
	 */
	private float getCurrentItemIndex (int scrollY) {
		float currentItemIndex = (float)scrollY / (float)DensityUtil.dip2px(mContext, mItemHeightInDp);
		return currentItemIndex;
	}
	
    /**
     * Space the child extends beyond the padded viewport, never negative.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
        }
        return scrollRange;
    }
	
	
	/*
	 *  =============== LifeCycle ===============
	 */
	
	@Override
	protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        LinearLayout container = (LinearLayout)getChildAt(0);
        container.getChildCount();
	}

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        
        // index of first in view item.
        int firstItemIndexInView = (int)getCurrentItemIndex(mTop);

        // Fraction in [0, 1) of the current row already scrolled past.
        float transformRatio = getCurrentItemIndex(mTop) - firstItemIndexInView;
        
        LinearLayout container = (LinearLayout)getChildAt(0);
        
        // we do this for every animation.
        mLastRect.set(0, 0, MySystemParams.getInstance().screenWidth, DensityUtil.dip2px(mContext, mNextItemHeightInDp));

    	// The last mVirtualViewCount children are excluded, so they are neither repositioned nor
    	// counted as snap targets.
    	int count = ((LinearLayout)getChildAt(0)).getChildCount() - mVirtualViewCount;
    	mChildCount = count;
    	for (int i = 0; i < count; ++i) {
    	    AutoScaleMenuItem child = (AutoScaleMenuItem)container.getChildAt(i);
    	    if (i == firstItemIndexInView) {
    	        Log.d("onDraw", "k == i");
    	        // The first item should be drawn from top downward
    	        int currentTopOffset = (int)(transformRatio * DensityUtil.dip2px(mContext, mNextItemHeightInDp));
    	        int currTop = mTop - currentTopOffset;
    	        child.setLeft(0);
    	        child.setTop(currTop);
    	        child.setRight(MySystemParams.getInstance().screenWidth);
    	        child.setBottom(currTop + DensityUtil.dip2px(mContext, mItemHeightInDp));
    	        mLastRect.set(0, currTop, MySystemParams.getInstance().screenWidth, currTop + DensityUtil.dip2px(mContext, mItemHeightInDp));
    	    } else {
    	        if (i == firstItemIndexInView + 1) {
    	            Log.d("onDraw", "k == i + 1");
    	             // The second item should be drawn from bottom upward
    	             int currentBotOffset = (int)Math.max(transformRatio * (DensityUtil.dip2px(mContext, mItemHeightInDp) - DensityUtil.dip2px(mContext, mNextItemHeightInDp)), 0.0f) + DensityUtil.dip2px(mContext, mNextItemHeightInDp);
    	             // The bottom stays one collapsed height below the previous row's bottom, so
    	             // this row grows upward as the ratio rises.
    	             int currBottom = mLastRect.top + mLastRect.height() + DensityUtil.dip2px(mContext, mNextItemHeightInDp);
    	             child.setLeft(0);
    	             child.setTop(currBottom - currentBotOffset);
    	             child.setRight(MySystemParams.getInstance().screenWidth);
    	             child.setBottom(currBottom);
    	             mLastRect.set(0, currBottom - currentBotOffset, MySystemParams.getInstance().screenWidth, currBottom);
    	        } else {
    	            // The items after the second item should be fixed
    	            Log.d("onDraw", "else");
    	            // Every other row, including rows before the current one, is stacked as a
    	            // collapsed 63 dp row directly below mLastRect.
    	            int currTop = mLastRect.top + mLastRect.height();
    	            child.setLeft(0);
    	            child.setTop(currTop);
    	            child.setRight(MySystemParams.getInstance().screenWidth);
    	            child.setBottom(currTop + DensityUtil.dip2px(mContext, mNextItemHeightInDp));
    	            mLastRect.set(0, currTop, MySystemParams.getInstance().screenWidth, currTop + DensityUtil.dip2px(mContext, mNextItemHeightInDp));
    	        }
    	        // Runs for every row except the current one.
    	        child.animateLayout();
        	}
    	}
    }

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Keeps the offset for onDraw and the snap in onTouchEvent.
		mTop = t;
		// Fires on every scroll change while the view sits at the bottom, so the listener may be
		// called repeatedly.
		if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
            if (mIsFullListener != null) {
                mIsFullListener.isFull();
            }
        }
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
	    switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			event.getX();
			event.getY();
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			// snap to the nearest item once the finger is lifted
			int itemHeight = DensityUtil.dip2px(mContext, mItemHeightInDp);
            // Snaps forward once more than a fifth of a row is scrolled. With 620 px rows, mTop
            // 700 leaves 80 (not more than 124) and snaps to 620. mTop 800 leaves 180 and moves to
            // row 2 (1240), capped at the last real row.
            int nearestItemIndex = mTop / itemHeight;
            if ((mTop % itemHeight) > (itemHeight / 5)) {
                nearestItemIndex ++;
            }
            if (mChildCount > 0) {
                nearestItemIndex = Math.min(mChildCount - 1, nearestItemIndex);
                scrollTo(0, nearestItemIndex * itemHeight);
            }
			break;
		default:
			break;
		}
		
	    // The lift is still passed to ScrollView after the snap.
	    return super.onTouchEvent(event);
	}
	
	@Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        return returnValue;
    }
	
	/*
     *  =============== Utility ===============
     */
	
	public final void setPullToRefreshScrollView(PullToRefreshScrollView pullToRefreshScrollView) {
		mPullToRefreshScrollView = pullToRefreshScrollView;
	}
	
	/**
	 * Number of trailing children that onDraw skips and that the snap limit leaves out.
	 */
	public final void setVirtualViewCount(int virtualViewCount) {
		mVirtualViewCount = virtualViewCount;
	}
}
