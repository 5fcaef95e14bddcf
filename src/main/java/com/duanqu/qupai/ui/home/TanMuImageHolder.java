/*
 * Holds one reaction row: a layout with an icon and a user-name text, plus a separate head view. A
 * click on the layout reports its adapter position to the TanMuItemClickListener. A click on any
 * other view goes to the plain listener. Null listeners simply drop the click.
 */
package com.duanqu.qupai.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.Interface.TanMuItemClickListener;
import com.duanqu.qupai.R;

public class TanMuImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TanMuItemClickListener mListener;
    private View.OnClickListener mEmptyListener;

    public LinearLayout mLikeLayout;
    public ImageView mLikeImage;
    public TextView mUserText;


    public TanMuImageHolder(View itemView,TanMuItemClickListener listener,View.OnClickListener emptyListener){
        super(itemView);
        this.mListener = listener;
        this.mEmptyListener = emptyListener;
        mLikeLayout = (LinearLayout) itemView.findViewById(R.id.tanmu_like_text_layout);
        mLikeImage = (ImageView) itemView.findViewById(R.id.tanmu_like_text_image);
        mUserText= (TextView) itemView.findViewById(R.id.tanmu_like_text_name);
        mLikeLayout.setOnClickListener(this);
        View headView = itemView.findViewById(R.id.text_head_view);
        headView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // The view passed on is the LinearLayout, not a TextView. A listener that checks for
        // TextView, as TanMuControler's does, therefore treats this as a non-text click.
        if (view.getId() == R.id.tanmu_like_text_layout){
            if(mListener != null){
                mListener.onItemClick(view, getPosition());
            }
        }else {
            if (mEmptyListener != null){
                mEmptyListener.onClick(view);
            }
        }

    }

}
