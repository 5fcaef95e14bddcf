/*
 * Contract an adapter can delegate to. It creates view holders per view type and binds them by
 * position. It also reports count, view type, item and id, with NO_ID set to -1.
 */
package com.duanqu.qupai.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface IRecyclerViewIntermediary {
    public final static int NO_ID = -1;
    public RecyclerView.ViewHolder getViewHolder(final ViewGroup parent, final int viewType);

    public void populateViewHolder(final RecyclerView.ViewHolder holder, final int position);

    public int getItemCount();
    
    public int getItemViewType(int position);

    Object getItem(int position);

    int getItemId(int position);
}
