package com.duanqu.qupai.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of the live theme grid: a full gap between columns and rows, half
 * of it along the grid's edges.
 */
public class LiveThemeItemDecoration extends RecyclerView.ItemDecoration {

    private static final int SPACING_DP = 8;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = (int) (SPACING_DP * view.getResources().getDisplayMetrics().density) / 2;
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        outRect.set(half, position >= 0 && position < spanCount ? half * 2 : half, half, half);
    }
}
