package com.duanqu.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.duanqu.pulltofresh.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a header and a content view. Pulling the content down (when the PtrHandler says it can be
 * pulled) shows the header above it; releasing past the refresh offset (header height times
 * ptr_ratio_of_header_height_to_refresh) starts a refresh: the handler's onRefreshBegin is called
 * and the header stays shown until refreshComplete(). Every PtrUIHandler, and the header itself
 * when it is one, follows the position and the refresh states.
 * The header and content are the views named by ptr_header and ptr_content, else the two children
 * in order (a single child is the content, pulled with no header: any pull past the touch slop
 * refreshes).
 */
public class PtrFrameLayout extends ViewGroup {

    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    private byte mStatus = PTR_STATUS_INIT;

    private int mHeaderId = 0;
    private int mContainerId = 0;
    private View mHeaderView;
    private View mContent;

    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    private boolean mKeepHeaderWhenRefresh = true;
    private boolean mPullToRefresh = false;

    private final List<PtrUIHandler> mPtrUIHandlers = new ArrayList<PtrUIHandler>();
    private PtrHandler mPtrHandler;
    private final PtrIndicator mPtrIndicator = new PtrIndicator();
    private final ScrollChecker mScrollChecker;

    private int mLoadingMinTime = 500;
    private long mLoadingStartTime = 0;
    private boolean mAutoRefreshPending;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragDecided;
    private boolean mPreventForHorizontal;
    private boolean mHasSentCancelEvent;
    private long mLastDownTime;
    private float mLastMoveX;
    private float mLastMoveY;

    private final Runnable mPerformRefreshComplete = new Runnable() {
        @Override
        public void run() {
            performRefreshComplete();
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PtrFrameLayout, 0, 0);
        if (arr != null) {
            mHeaderId = arr.getResourceId(R.styleable.PtrFrameLayout_ptr_header, mHeaderId);
            mContainerId = arr.getResourceId(R.styleable.PtrFrameLayout_ptr_content, mContainerId);
            mPtrIndicator.setResistance(
                    arr.getFloat(R.styleable.PtrFrameLayout_ptr_resistance, mPtrIndicator.getResistance()));
            mPtrIndicator.setRatioOfHeaderHeightToRefresh(
                    arr.getFloat(R.styleable.PtrFrameLayout_ptr_ratio_of_header_height_to_refresh, 1.2f));
            mDurationToClose = arr.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close, mDurationToClose);
            mDurationToCloseHeader = arr.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close_header,
                    mDurationToCloseHeader);
            mKeepHeaderWhenRefresh = arr.getBoolean(R.styleable.PtrFrameLayout_ptr_keep_header_when_refresh,
                    mKeepHeaderWhenRefresh);
            mPullToRefresh = arr.getBoolean(R.styleable.PtrFrameLayout_ptr_pull_to_fresh, mPullToRefresh);
            arr.recycle();
        }

        mScrollChecker = new ScrollChecker();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mHeaderId != 0 && mHeaderView == null) {
            mHeaderView = findViewById(mHeaderId);
        }
        if (mContainerId != 0 && mContent == null) {
            mContent = findViewById(mContainerId);
        }
        int childCount = getChildCount();
        if (mContent == null || mHeaderView == null) {
            if (childCount >= 2) {
                View first = getChildAt(0);
                View second = getChildAt(1);
                if (mHeaderView == null && mContent == null) {
                    // A child that follows the refresh states is the header, whichever its place.
                    if (second instanceof PtrUIHandler && !(first instanceof PtrUIHandler)) {
                        mHeaderView = second;
                        mContent = first;
                    } else {
                        mHeaderView = first;
                        mContent = second;
                    }
                } else if (mHeaderView == null) {
                    mHeaderView = mContent == first ? second : first;
                } else {
                    mContent = mHeaderView == first ? second : first;
                }
            } else if (childCount == 1 && mContent == null) {
                mContent = getChildAt(0);
            }
        }
        if (mHeaderView != null) {
            mHeaderView.bringToFront();
            if (mHeaderView instanceof PtrUIHandler) {
                addPtrUIHandler((PtrUIHandler) mHeaderView);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mScrollChecker.destroy();
        removeCallbacks(mPerformRefreshComplete);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            maxWidth = Math.max(maxWidth, w);
            if (child == mHeaderView) {
                mPtrIndicator.setHeaderHeight(h);
            } else {
                contentHeight = Math.max(contentHeight, h);
            }
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        contentHeight += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(contentHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = mPtrIndicator.getCurrentPosY();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            int top = paddingTop + lp.topMargin + offset;
            if (child == mHeaderView) {
                // The header sits just above the content: hidden at rest, shown as it is pulled.
                top -= mPtrIndicator.getHeaderHeight();
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || mContent == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHasSentCancelEvent = false;
                mDragDecided = false;
                mPreventForHorizontal = false;
                mDownX = e.getX();
                mDownY = e.getY();
                mLastDownTime = e.getDownTime();
                mLastMoveX = e.getX();
                mLastMoveY = e.getY();
                mPtrIndicator.onPressDown(e.getX(), e.getY());
                mScrollChecker.abortIfWorking();
                super.dispatchTouchEvent(e);
                return true;

            case MotionEvent.ACTION_MOVE:
                mLastMoveX = e.getX();
                mLastMoveY = e.getY();
                mPtrIndicator.onMove(e.getX(), e.getY());
                if (!mDragDecided) {
                    float dx = Math.abs(e.getX() - mDownX);
                    float dy = Math.abs(e.getY() - mDownY);
                    if (dx < mTouchSlop && dy < mTouchSlop) {
                        return super.dispatchTouchEvent(e);
                    }
                    mDragDecided = true;
                    // A sideways gesture belongs to the content (pagers, horizontal lists).
                    mPreventForHorizontal = dx > dy && !mPtrIndicator.hasLeftStartPosition();
                }
                if (mPreventForHorizontal) {
                    return super.dispatchTouchEvent(e);
                }
                float offsetY = mPtrIndicator.getOffsetY();
                boolean moveDown = offsetY > 0;
                boolean canMoveUp = mPtrIndicator.hasLeftStartPosition();
                if (moveDown && mPtrHandler != null && !canMoveUp
                        && !mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
                    return super.dispatchTouchEvent(e);
                }
                if ((!moveDown && canMoveUp) || moveDown) {
                    movePos(offsetY);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPtrIndicator.onRelease();
                if (mPtrIndicator.hasLeftStartPosition()) {
                    onRelease();
                    if (mPtrIndicator.hasMovedAfterPressedDown()) {
                        sendCancelEvent();
                        return true;
                    }
                }
                return super.dispatchTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    private void movePos(float deltaY) {
        if (deltaY < 0 && mPtrIndicator.isInStartPosition()) {
            return;
        }
        int to = mPtrIndicator.getCurrentPosY() + (int) deltaY;
        if (mPtrIndicator.willOverTop(to)) {
            to = PtrIndicator.POS_START;
        }
        mPtrIndicator.setCurrentPos(to);
        updatePos(to - mPtrIndicator.getLastPosY());
    }

    private void updatePos(int change) {
        if (change == 0) {
            return;
        }
        boolean isUnderTouch = mPtrIndicator.isUnderTouch();

        // Once the content moves under the finger, the children no longer get this gesture.
        if (isUnderTouch && !mHasSentCancelEvent && mPtrIndicator.hasMovedAfterPressedDown()) {
            mHasSentCancelEvent = true;
            sendCancelEvent();
        }

        if (mPtrIndicator.hasJustLeftStartPosition() && mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : new ArrayList<PtrUIHandler>(mPtrUIHandlers)) {
                handler.onUIRefreshPrepare(this);
            }
        }

        if (mPtrIndicator.hasJustBackToStartPosition()) {
            tryToNotifyReset();
            if (isUnderTouch) {
                // Back at rest under the finger: the children get the gesture again.
                sendDownEvent();
            }
        }

        if (mStatus == PTR_STATUS_PREPARE && isUnderTouch && mPullToRefresh
                && mPtrIndicator.crossRefreshLineFromTopToBottom()) {
            tryToPerformRefresh();
        }

        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(change);
        }
        invalidate();

        for (PtrUIHandler handler : new ArrayList<PtrUIHandler>(mPtrUIHandlers)) {
            handler.onUIPositionChange(this, isUnderTouch, mStatus, mPtrIndicator);
        }
    }

    private void onRelease() {
        if (mStatus == PTR_STATUS_PREPARE && mPtrIndicator.isOverOffsetToRefresh()) {
            tryToPerformRefresh();
        }
        if (mStatus == PTR_STATUS_LOADING) {
            if (mKeepHeaderWhenRefresh) {
                if (mPtrIndicator.isOverOffsetToKeepHeaderWhileLoading()) {
                    mScrollChecker.tryToScrollTo(mPtrIndicator.getHeaderHeight(), mDurationToClose);
                }
            } else {
                mScrollChecker.tryToScrollTo(PtrIndicator.POS_START, mDurationToCloseHeader);
            }
        } else if (mStatus == PTR_STATUS_COMPLETE) {
            mScrollChecker.tryToScrollTo(PtrIndicator.POS_START, mDurationToCloseHeader);
        } else {
            mScrollChecker.tryToScrollTo(PtrIndicator.POS_START, mDurationToClose);
        }
    }

    private void onPtrScrollFinish() {
        if (mAutoRefreshPending) {
            mAutoRefreshPending = false;
            tryToPerformRefresh();
        }
        if (mPtrIndicator.isInStartPosition()) {
            tryToNotifyReset();
        }
    }

    private void tryToPerformRefresh() {
        if (mStatus != PTR_STATUS_PREPARE) {
            return;
        }
        mStatus = PTR_STATUS_LOADING;
        mLoadingStartTime = SystemClock.uptimeMillis();
        for (PtrUIHandler handler : new ArrayList<PtrUIHandler>(mPtrUIHandlers)) {
            handler.onUIRefreshBegin(this);
        }
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    private void tryToNotifyReset() {
        if ((mStatus == PTR_STATUS_COMPLETE || mStatus == PTR_STATUS_PREPARE) && mPtrIndicator.isInStartPosition()) {
            mStatus = PTR_STATUS_INIT;
            for (PtrUIHandler handler : new ArrayList<PtrUIHandler>(mPtrUIHandlers)) {
                handler.onUIReset(this);
            }
        }
    }

    /**
     * Ends a refresh; the header stays at least the loading min time after the refresh began.
     * The UI handlers hear onUIRefreshComplete on every call, also when no refresh was running.
     */
    public final void refreshComplete() {
        removeCallbacks(mPerformRefreshComplete);
        long delay = mLoadingMinTime - (SystemClock.uptimeMillis() - mLoadingStartTime);
        if (mStatus == PTR_STATUS_LOADING && delay > 0) {
            postDelayed(mPerformRefreshComplete, delay);
        } else {
            performRefreshComplete();
        }
    }

    private void performRefreshComplete() {
        boolean wasLoading = mStatus == PTR_STATUS_LOADING;
        if (wasLoading) {
            mStatus = PTR_STATUS_COMPLETE;
        }
        for (PtrUIHandler handler : new ArrayList<PtrUIHandler>(mPtrUIHandlers)) {
            handler.onUIRefreshComplete(this);
        }
        if (!wasLoading || (mPtrIndicator.isUnderTouch() && !mPtrIndicator.isInStartPosition())) {
            // A pull in progress is left to the finger; its release closes the header.
            return;
        }
        if (mPtrIndicator.isInStartPosition()) {
            tryToNotifyReset();
        } else {
            mScrollChecker.tryToScrollTo(PtrIndicator.POS_START, mDurationToCloseHeader);
        }
    }

    public void autoRefresh() {
        autoRefresh(true);
    }

    /**
     * Shows the header and starts a refresh as if the user had pulled: at once, or (atOnce false)
     * when the header has scrolled into place.
     */
    public void autoRefresh(boolean atOnce) {
        if (mStatus != PTR_STATUS_INIT) {
            return;
        }
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : new ArrayList<PtrUIHandler>(mPtrUIHandlers)) {
            handler.onUIRefreshPrepare(this);
        }
        mAutoRefreshPending = !atOnce;
        if (atOnce) {
            tryToPerformRefresh();
        }
        int to = mKeepHeaderWhenRefresh ? mPtrIndicator.getHeaderHeight() : PtrIndicator.POS_START;
        mScrollChecker.tryToScrollTo(to, mDurationToCloseHeader);
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    public void setLoadingMinTime(int time) {
        mLoadingMinTime = time;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler ptrUIHandler) {
        if (ptrUIHandler != null && !mPtrUIHandlers.contains(ptrUIHandler)) {
            mPtrUIHandlers.add(ptrUIHandler);
        }
    }

    public int getOffsetToRefresh() {
        return mPtrIndicator.getOffsetToRefresh();
    }

    public int getHeaderHeight() {
        return mPtrIndicator.getHeaderHeight();
    }

    private void sendCancelEvent() {
        MotionEvent e = MotionEvent.obtain(mLastDownTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
                mLastMoveX, mLastMoveY, 0);
        super.dispatchTouchEvent(e);
        e.recycle();
    }

    private void sendDownEvent() {
        long now = SystemClock.uptimeMillis();
        mLastDownTime = now;
        MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mLastMoveX, mLastMoveY, 0);
        super.dispatchTouchEvent(e);
        e.recycle();
        mHasSentCancelEvent = false;
        mPtrIndicator.onPressDown(mLastMoveX, mLastMoveY);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Moves the content to a position over a duration, one step per animation frame.
     */
    private class ScrollChecker implements Runnable {

        private final Scroller mScroller = new Scroller(getContext());
        private int mLastFlingY;
        private int mTo;
        private boolean mIsRunning;

        @Override
        public void run() {
            boolean finish = !mScroller.computeScrollOffset() || mScroller.isFinished();
            int curY = mScroller.getCurrY();
            int deltaY = curY - mLastFlingY;
            mLastFlingY = curY;
            if (!finish) {
                movePos(deltaY);
                postOnAnimation(this);
            } else {
                movePos(mTo - mPtrIndicator.getCurrentPosY());
                mIsRunning = false;
                onPtrScrollFinish();
            }
        }

        void abortIfWorking() {
            if (mIsRunning) {
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                removeCallbacks(this);
                mIsRunning = false;
            }
        }

        void destroy() {
            abortIfWorking();
            mAutoRefreshPending = false;
        }

        void tryToScrollTo(int to, int duration) {
            abortIfWorking();
            int current = mPtrIndicator.getCurrentPosY();
            mTo = to;
            if (current == to || duration <= 0) {
                movePos(to - current);
                onPtrScrollFinish();
                return;
            }
            mLastFlingY = 0;
            mScroller.startScroll(0, 0, 0, to - current, duration);
            mIsRunning = true;
            postOnAnimation(this);
        }
    }
}
