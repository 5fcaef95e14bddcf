/*
 * Scroll listener that asks the helper to choose and play a video only when scrolling comes to
 * rest; movement events during scrolling are ignored.
 */
package com.duanqu.qupai.ui.home;

import android.widget.AbsListView;

public class AutoPlayScrollListener implements AbsListView.OnScrollListener {
    private ListViewAutoPlayScrollHelper mHelper;

    public AutoPlayScrollListener(ListViewAutoPlayScrollHelper helper) {
        mHelper = helper;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            mHelper.onScroll();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
