package com.duanqu.pulltofresh.indicator;

/**
 * Position of a pull-to-refresh frame: how far the content is pulled down from its start (0),
 * where the last touch was, and the offset past which a release starts a refresh.
 */
public class PtrIndicator {

    public static final int POS_START = 0;

    private int mCurrentPos = POS_START;
    private int mLastPos = POS_START;
    private int mHeaderHeight;
    private int mOffsetToRefresh;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private float mResistance = 1.7f;

    private boolean mIsUnderTouch;
    private float mLastMoveX;
    private float mLastMoveY;
    private float mOffsetX;
    private float mOffsetY;
    private int mPressedPos;

    public void onPressDown(float x, float y) {
        mIsUnderTouch = true;
        mPressedPos = mCurrentPos;
        mLastMoveX = x;
        mLastMoveY = y;
    }

    /**
     * The finger's vertical move is divided by the resistance, so the content follows it slower.
     */
    public void onMove(float x, float y) {
        mOffsetX = x - mLastMoveX;
        mOffsetY = (y - mLastMoveY) / mResistance;
        mLastMoveX = x;
        mLastMoveY = y;
    }

    public void onRelease() {
        mIsUnderTouch = false;
    }

    public boolean isUnderTouch() {
        return mIsUnderTouch;
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public float getResistance() {
        return mResistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
        mOffsetToRefresh = (int) (mHeaderHeight * ratio);
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
        mOffsetToRefresh = (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh);
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public int getOffsetToRefresh() {
        return mOffsetToRefresh;
    }

    public final void setCurrentPos(int current) {
        mLastPos = mCurrentPos;
        mCurrentPos = current;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public int getLastPosY() {
        return mLastPos;
    }

    public boolean hasLeftStartPosition() {
        return mCurrentPos > POS_START;
    }

    public boolean hasJustLeftStartPosition() {
        return mLastPos == POS_START && hasLeftStartPosition();
    }

    public boolean hasJustBackToStartPosition() {
        return mLastPos != POS_START && isInStartPosition();
    }

    public boolean isInStartPosition() {
        return mCurrentPos == POS_START;
    }

    public boolean isOverOffsetToRefresh() {
        return mCurrentPos >= mOffsetToRefresh;
    }

    public boolean crossRefreshLineFromTopToBottom() {
        return mLastPos < mOffsetToRefresh && mCurrentPos >= mOffsetToRefresh;
    }

    public boolean isOverOffsetToKeepHeaderWhileLoading() {
        return mCurrentPos > mHeaderHeight;
    }

    public boolean hasMovedAfterPressedDown() {
        return mCurrentPos != mPressedPos;
    }

    /**
     * A position below the start is not allowed: the content never moves above its place.
     */
    public boolean willOverTop(int to) {
        return to < POS_START;
    }
}
