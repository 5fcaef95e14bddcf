package com.duanqu.qupai.widget.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter with a load-more footer row after the items: view type 0 is an item,
 * view type 1 the footer (when one is set).
 */
public abstract class LoadMoreRecycleViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_FOOTER = 1;

    private View mLoadMoreView;

    /**
     * Number of items without the footer.
     */
    public abstract int getAdapterItemCount();

    /**
     * Holder of the footer view.
     */
    public abstract VH getViewHolder(View view);

    /**
     * Holder of an item row.
     */
    public abstract VH onCreateViewHolder(ViewGroup parent);

    void setLoadMoreView(View view) {
        mLoadMoreView = view;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (mLoadMoreView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return mLoadMoreView != null && position == getAdapterItemCount() ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            if (mLoadMoreView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mLoadMoreView.getParent()).removeView(mLoadMoreView);
            }
            return getViewHolder(mLoadMoreView);
        }
        return onCreateViewHolder(parent);
    }
}
