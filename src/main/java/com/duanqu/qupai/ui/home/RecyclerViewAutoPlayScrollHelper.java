package com.duanqu.qupai.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Auto-play over a RecyclerView. The player of a row is the VideoControler set as the tag of one
 * of the row's views (the rows of the lists that use this helper tag different views).
 */
public class RecyclerViewAutoPlayScrollHelper extends ShortVideoAutoPlayHelper {

    private final RecyclerView mTargetView;

    public RecyclerViewAutoPlayScrollHelper(RecyclerView targetView) {
        mTargetView = targetView;
    }

    @Override
    protected int findFirstVisibleItemPosition() {
        return mTargetView.getChildCount() == 0 ? RecyclerView.NO_POSITION
                : mTargetView.getChildAdapterPosition(mTargetView.getChildAt(0));
    }

    @Override
    protected int findLastVisibleItemPosition() {
        int count = mTargetView.getChildCount();
        return count == 0 ? RecyclerView.NO_POSITION
                : mTargetView.getChildAdapterPosition(mTargetView.getChildAt(count - 1));
    }

    @Override
    public View getChildView(int position) {
        RecyclerView.LayoutManager manager = mTargetView.getLayoutManager();
        return manager == null || position < 0 ? null : manager.findViewByPosition(position);
    }

    @Override
    protected VideoControler getPlayControllerByItem(View view) {
        if (view == null) {
            return null;
        }
        if (view.getTag() instanceof VideoControler) {
            return (VideoControler) view.getTag();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                VideoControler controler = getPlayControllerByItem(group.getChildAt(i));
                if (controler != null) {
                    return controler;
                }
            }
        }
        return null;
    }
}
