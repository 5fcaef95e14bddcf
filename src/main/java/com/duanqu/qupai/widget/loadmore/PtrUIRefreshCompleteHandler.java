package com.duanqu.qupai.widget.loadmore;

import com.duanqu.pulltofresh.indicator.PtrIndicator;
import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrUIHandler;

/**
 * A PtrUIHandler that only hears the end of a refresh.
 */
public abstract class PtrUIRefreshCompleteHandler implements PtrUIHandler {

    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status,
                                   PtrIndicator ptrIndicator) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
    }

    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {
    }
}
