/*
 * RecyclerView row holder for a tan-mu comment item that routes taps from two views inside the
 * row: a tap on the comment text goes to the item listener together with the row's position, and a
 * tap on the empty-state view goes to the plain click listener.
 */
package com.duanqu.qupai.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.Interface.TanMuItemClickListener;
import com.duanqu.qupai.R;

public class TanMuTextHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView mCommentText;
    public View mItemView;
    private TanMuItemClickListener mListener;
    private View.OnClickListener mEmptyListener;

    public TanMuTextHolder(View itemView, TanMuItemClickListener listener, View.OnClickListener emptyListener) {
        super(itemView);
        this.mListener = listener;
        this.mEmptyListener = emptyListener;
        mItemView = itemView;
        mCommentText = (TextView) itemView.findViewById(R.id.tv_tan_mu);
        mCommentText.setOnClickListener(this);
        View emptyView = itemView.findViewById(R.id.empty_tan_mu);
        // Both views share this holder as their listener, so onClick tells them apart by view id.
        emptyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //条目点击监听
        if (v.getId() == R.id.tv_tan_mu) {
            // Either listener may be null, in which case the tap is simply dropped.
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        } else {
            if (mEmptyListener != null) {
                mEmptyListener.onClick(v);
            }
        }
    }
}
