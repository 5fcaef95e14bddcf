/*
 * Holds the views of one live-list row and turns clicks on them into position-based callbacks on
 * LiveListFragment.LiveBtnListener. Header views are looked up inside the ll_item_head container,
 * and the rest across the whole row.
 */
package com.duanqu.qupai.ui.live;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.view.SquareFrameLayout;
import com.duanqu.qupai.widget.CircularImageView;

/**
 * 直播列表数据绑定器
 */
public class HeraldViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	public CircularImageView avatar;
	public ImageView gender,shareBtn;
	public TextView nickName,tvLiveName,likeBtn,unlikeBtn;
	public TextView viewNum;

	public TextView startBtn;
	public LinearLayout likeLayout;
	public TextView timeTxt,watchTips;
	public SquareFrameLayout coverLayout;
	public ImageView ivCover;
	public TextView location;

	/**
	 * May be null; in that case clicks do nothing.
	 */
	private LiveListFragment.LiveBtnListener liveListener;

	public HeraldViewHolder(View itemView,LiveListFragment.LiveBtnListener listener) {
		super(itemView);
		liveListener = listener;

		View llHead = itemView.findViewById(R.id.ll_item_head);
		avatar = (CircularImageView) llHead.findViewById(R.id.civ_item_friend);
		gender = (ImageView) llHead.findViewById(R.id.iv_item_gender);
		nickName = (TextView) llHead.findViewById(R.id.tv_item_nick_name);
		shareBtn = (ImageView) llHead.findViewById(R.id.iv_item_share);
		viewNum = (TextView) itemView.findViewById(R.id.tv_item_view_num);

		tvLiveName = (TextView) itemView.findViewById(R.id.tv_item_live_name);
		location = (TextView) itemView.findViewById(R.id.tv_item_location);
		coverLayout = (SquareFrameLayout)itemView.findViewById(R.id.cl_item_cover_sfl);
		ivCover = (ImageView)itemView.findViewById(R.id.iv_item_cover);


		startBtn = (TextView)itemView.findViewById(R.id.tv_item_start_btn);
		likeLayout = (LinearLayout)itemView.findViewById(R.id.ll_item_like);
		likeBtn = (TextView) itemView.findViewById(R.id.tv_item_like);
		unlikeBtn = (TextView) itemView.findViewById(R.id.tv_item_dislike);

		timeTxt = (TextView) itemView.findViewById(R.id.tv_item_time);
		watchTips = (TextView) itemView.findViewById(R.id.tv_item_watch_tips);

		// The holder is the single click listener for all these views; onClick tells them apart by
		// view id.
		avatar.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		startBtn.setOnClickListener(this);
		likeBtn.setOnClickListener(this);
		unlikeBtn.setOnClickListener(this);
		coverLayout.setOnClickListener(this);
	}

	/**
	 * The adapter position is read at click time, so it reflects where the item sits in the
	 * adapter now, not where it was bound.
	 */
	@Override public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.iv_item_share){
			if(liveListener != null){
				liveListener.onShareBtnClick(getAdapterPosition());
			}
		}else if(id == R.id.cl_item_cover_sfl){
			if(liveListener != null){
				liveListener.onItemClick(getAdapterPosition());
			}
		}else if(id == R.id.civ_item_friend){
			if(liveListener != null){
				liveListener.onUserBtnClick(getAdapterPosition());
			}
		}else if(id == R.id.tv_item_start_btn){
			if(liveListener != null){
				liveListener.onStartLiveClick(getAdapterPosition());
			}
		}else if(id == R.id.tv_item_like){
			if(liveListener != null){
				liveListener.onLikeBtnClick(getAdapterPosition());
			}
		}
	}
}
