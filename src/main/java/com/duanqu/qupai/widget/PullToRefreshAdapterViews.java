package com.duanqu.qupai.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * Start and end tests shared by the list and grid forms of PullToRefreshBase.
 */
final class PullToRefreshAdapterViews {

    private PullToRefreshAdapterViews() {
    }

    static boolean isFirstItemVisible(AbsListView view) {
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        if (view.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = view.getChildAt(0);
        return first.getTop() >= view.getPaddingTop();
    }

    static boolean isLastItemVisible(AbsListView view) {
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        if (view.getLastVisiblePosition() < adapter.getCount() - 1) {
            return false;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        return last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
