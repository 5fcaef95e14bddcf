package com.duanqu.qupai.widget.dragtoplayout;

import android.view.View;
import android.widget.AbsListView;

/**
 * Tells whether a list shows its top, so a DragTopLayout may take a downward drag.
 */
public class AttachUtil {

    public static boolean isAdapterViewAttach(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return view == null || !view.canScrollVertically(-1);
    }
}
