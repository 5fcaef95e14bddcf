/*
 * Lets a pull-to-refresh layout ask whether a refresh may start, then start it.
 */
package com.duanqu.pulltorefresh;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
