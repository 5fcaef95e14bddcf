package com.duanqu.qupai.widget.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Scrolling, flinging, item taps and the checked item of the horizontal list.
 */
public abstract class AbsHListView extends HAdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;

    private int mChoiceMode = CHOICE_MODE_SINGLE;
    private int mCheckedPosition = INVALID_POSITION;

    private OnScrollListener mOnScrollListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastX;
    private boolean mIsBeingDragged;

    public AbsHListView(Context context) {
        this(context, null);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            mChoiceMode = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "choiceMode",
                    CHOICE_MODE_SINGLE);
        }
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        setHorizontalScrollBarEnabled(true);
    }

    /**
     * Width of all items laid side by side.
     */
    protected abstract int getContentWidth();

    /**
     * Adapter position of a child, or INVALID_POSITION.
     */
    protected abstract int getPositionOfChild(View child);

    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
        reportScroll();
    }

    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
    }

    public void setItemChecked(int position, boolean value) {
        if (mChoiceMode == CHOICE_MODE_NONE) {
            return;
        }
        if (value) {
            mCheckedPosition = position;
        } else if (mCheckedPosition == position) {
            mCheckedPosition = INVALID_POSITION;
        }
        updateCheckedStates();
    }

    public int getCheckedItemPosition() {
        return mChoiceMode == CHOICE_MODE_SINGLE ? mCheckedPosition : INVALID_POSITION;
    }

    protected void updateCheckedStates() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean checked = getPositionOfChild(child) == mCheckedPosition && mCheckedPosition != INVALID_POSITION;
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
            child.setActivated(checked);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (mChoiceMode == CHOICE_MODE_SINGLE) {
            setItemChecked(position, true);
        }
        return super.performItemClick(view, position, id);
    }

    public int getFirstVisiblePosition() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getRight() > getScrollX()) {
                return getPositionOfChild(child);
            }
        }
        return INVALID_POSITION;
    }

    private int getVisibleCount() {
        int count = 0;
        int left = getScrollX();
        int right = left + getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getRight() > left && child.getLeft() < right) {
                count++;
            }
        }
        return count;
    }

    protected int getMaxScrollX() {
        return Math.max(0, getContentWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportScroll();
    }

    protected void reportScroll() {
        if (mOnScrollListener != null) {
            ListAdapter adapter = getAdapter();
            mOnScrollListener.onScroll(this, Math.max(0, getFirstVisiblePosition()), getVisibleCount(),
                    adapter == null ? 0 : adapter.getCount());
        }
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return getContentWidth();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mIsBeingDragged = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mScroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mIsBeingDragged) {
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                    scrollBy((int) (mLastX - ev.getX()), 0);
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinimumVelocity) {
                        mScroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScrollX(), 0, 0);
                        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                        postInvalidateOnAnimation();
                    } else {
                        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else {
                    performClickAt(ev.getX());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                endTouch();
                return true;
        }
        return true;
    }

    private void endTouch() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void performClickAt(float x) {
        int contentX = (int) x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                int position = getPositionOfChild(child);
                ListAdapter adapter = getAdapter();
                if (position != INVALID_POSITION && adapter != null && adapter.isEnabled(position)) {
                    performItemClick(child, position, adapter.getItemId(position));
                }
                return;
            }
        }
    }
}
