package com.duanqu.qupai.widget.loadmore;

import android.view.View;
import android.widget.AbsListView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;

/**
 * A PtrHandler that lets the frame be pulled only while its content is scrolled to the top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    /**
     * True when the view can still scroll towards its start (its first row is not fully shown).
     */
    public static boolean canChildScrollUp(View view) {
        if (view instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) view;
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0
                    || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
        }
        return view.canScrollVertically(-1) || view.getScrollY() > 0;
    }

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content == null || !canChildScrollUp(content);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
