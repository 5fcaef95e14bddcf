/*
 * Holds the views of one live list item and forwards its clicks to a
 * LiveListFragment.LiveBtnListener. The anchor avatar, gender, nickname and share button are
 * looked up inside the anchor info layout, while the count, title, location and cover views come
 * from the item root. Clicks on the avatar, share button and cover report the item's current
 * adapter position, so the listener has to map that position back to its own data.
 */
package com.duanqu.qupai.ui.live;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.view.SquareFrameLayout;
import com.duanqu.qupai.widget.CircularImageView;

public class LiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public CircularImageView avatar;
    public ImageView gender;
    public TextView nickName;
    public ImageView shareBtn;

    public TextView viewNum;
    public TextView tvLiveName;
    public TextView location;

    public SquareFrameLayout coverLayout;
    public ImageView ivCover;

    private LiveListFragment.LiveBtnListener liveListener;

    public LiveViewHolder(View itemView, LiveListFragment.LiveBtnListener listener) {
        super(itemView);
        this.liveListener = listener;

        // These four views are searched only inside the anchor info layout. If one of them lies
        // outside it, the lookup returns null and the listener registration below throws.
        View headView = itemView.findViewById(R.id.id_anchor_info_layout);
        avatar = (CircularImageView) headView.findViewById(R.id.id_civ_avatar);
        gender = (ImageView) headView.findViewById(R.id.gender);
        nickName = (TextView) headView.findViewById(R.id.id_tv_nick_name);
        shareBtn = (ImageView) headView.findViewById(R.id.live_item_share);

        viewNum = (TextView) itemView.findViewById(R.id.id_tv_live_view_num);
        tvLiveName = (TextView) itemView.findViewById(R.id.id_tv_live_title);
        location = (TextView) itemView.findViewById(R.id.id_tv_live_location);

        coverLayout = (SquareFrameLayout) itemView.findViewById(R.id.id_layout_live_cover);
        ivCover = (ImageView) itemView.findViewById(R.id.id_iv_live_cover);

        // Only these three views are clickable through the holder; the other fields are only for
        // binding data.
        avatar.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null listener turns every click into a no-op.
        switch (v.getId()) {
            case R.id.live_item_share:
                if (liveListener!=null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item has
                    // been removed or the adapter has changes not yet laid out, and that value is
                    // passed on unchanged.
                    liveListener.onShareBtnClick(getAdapterPosition());
                }
                break;
            case R.id.id_layout_live_cover:
                if (liveListener!=null) {
                    liveListener.onItemClick(getAdapterPosition());
                }
                break;
            case R.id.id_civ_avatar:
                if (liveListener!=null) {
                    liveListener.onUserBtnClick(getAdapterPosition());
                }
                break;
        }
    }
}
