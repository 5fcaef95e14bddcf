package com.duanqu.qupai.widget.dragtoplayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Two children: a top view and a content view below it. Dragging the content up slides it over
 * the top view until the top view is hidden; dragging it down shows the top view again, which
 * it does only in touch mode (the content's list is at its top). On release it settles open or
 * closed, whichever is nearer.
 */
public class DragTopLayout extends FrameLayout {

    private View mTopView;
    private View mContentView;
    private int mTopHeight;
    private int mOffset;
    private boolean mTouchMode = true;
    private boolean mOverDrag = true;

    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private ValueAnimator mSettle;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() >= 2) {
            mTopView = getChildAt(0);
            mContentView = getChildAt(1);
        }
    }

    /**
     * True when the content's list is at its top, so a downward drag opens the top view.
     */
    public void setTouchMode(boolean touchMode) {
        mTouchMode = touchMode;
    }

    /**
     * With over drag, the content can be pulled below the top view's height and springs back.
     */
    public void setOverDrag(boolean overDrag) {
        mOverDrag = overDrag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mTopView == null || mContentView == null) {
            return;
        }
        int oldTopHeight = mTopHeight;
        mTopHeight = mTopView.getMeasuredHeight();
        if (oldTopHeight == 0 || mOffset == oldTopHeight) {
            mOffset = mTopHeight;
        }
        // The content fills the height left under the hidden top view.
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        mContentView.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTopView == null || mContentView == null) {
            return;
        }
        mTopView.layout(0, 0, mTopView.getMeasuredWidth(), mTopHeight);
        mContentView.layout(0, mOffset, mContentView.getMeasuredWidth(), mOffset + mContentView.getMeasuredHeight());
    }

    private void setOffset(int offset) {
        int max = mOverDrag ? mTopHeight * 2 : mTopHeight;
        offset = Math.max(0, Math.min(max, offset));
        if (offset != mOffset && mContentView != null) {
            mContentView.offsetTopAndBottom(offset - mOffset);
            mOffset = offset;
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTopView == null || mContentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                if (mSettle != null) {
                    mSettle.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    boolean up = dy < 0 && mOffset > 0;
                    boolean down = dy > 0 && mTouchMode && (mOffset < mTopHeight || mOverDrag);
                    if (up || down) {
                        mDragging = true;
                        mLastY = ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mTopView != null;
            case MotionEvent.ACTION_MOVE:
                setOffset(mOffset + (int) (ev.getY() - mLastY));
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                settle(mOffset > mTopHeight / 2 ? mTopHeight : 0);
                return true;
        }
        return false;
    }

    private void settle(int to) {
        mSettle = ValueAnimator.ofInt(mOffset, to);
        mSettle.setDuration(200);
        mSettle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mSettle.start();
    }
}
