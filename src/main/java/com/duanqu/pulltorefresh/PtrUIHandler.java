/*
 * Hooks through which a pull-to-refresh layout drives its UI: position changes with touch state, a
 * status byte and the indicator, plus prepare, begin, complete and reset.
 */
package com.duanqu.pulltorefresh;

import com.duanqu.pulltofresh.indicator.PtrIndicator;

public interface PtrUIHandler {
    void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);

    void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout);

    void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout);

    void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout);

    void onUIReset(PtrFrameLayout ptrFrameLayout);
}
