/*
 * Renders follow/fan users as list rows for a header/footer RecyclerView adapter: avatar, gender
 * icon, display name and signature, with a tap opening the user's profile. The rows read the
 * caller's list by reference. getItem bounds-checks the position, so an out-of-range position
 * yields null and populateViewHolder then leaves that row untouched. There is one view type, and
 * every item id is -1.
 */
package com.duanqu.qupai.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FollowFansForm;
import com.duanqu.qupai.ui.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 好友列表替换界面渲染工具
 *
 */
public class FriendListIntermediary  implements IRecyclerViewIntermediary {
	private List<FollowFansForm> mDataList; // 当前的数据列表
	private Context mContext;
	/**
	 * The avatar shows people_icon for an empty URI and while loading, is cached in memory and on
	 * disk, and is decoded as RGB_565, which takes two bytes per pixel instead of four.
	 */
	private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.people_icon).showImageOnLoading(R.drawable.people_icon)
			.showImageOnFail(R.drawable.people_icon).cacheInMemory(true).cacheOnDisk(true)
			.showImageOnFail(R.drawable.error_img_sub).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	
	public FriendListIntermediary(List<FollowFansForm> dataList, Context context) {
		mDataList = dataList;
		mContext = context;
	}

	@Override
	public FollowFansForm getItem(int position) {
		FollowFansForm item = null;
		// Null list, negative or too-large positions all return null instead of throwing.
		if (mDataList != null && position >= 0 && position < mDataList.size()) { // 注意position的处理
			item = mDataList.get(position);
		}
		return item;
	}

	@Override
	public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int type) {
		View itemView = FontUtil.applyFontByInflate(mContext, R.layout.activity_user_follow_list_item, parent, false);
		CircularImageView ivAvatar = (CircularImageView) itemView.findViewById(R.id.user_follow_user_icon);
		ImageView gender = (ImageView) itemView.findViewById(R.id.user_follow_list_gender);
		EmojiconTextView tvNickname = (EmojiconTextView) itemView.findViewById(R.id.user_follow_list_item_nickname);
		EmojiconTextView tvDesc = (EmojiconTextView) itemView.findViewById(R.id.user_follow_list_item_desc);
		ImageView likeType = (ImageView) itemView.findViewById(R.id.user_follow_like_type);
		// The child views are looked up once here and kept in the holder, so binding needs no
		// further view lookups.
		return new FriendListViewHolder(itemView, ivAvatar, gender, tvNickname, tvDesc, likeType);
	}

	@Override
	public int getItemViewType(int position) {
		return 0; // 默认只有1中，故返回0
	}

	@Override
	public void populateViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		FriendListViewHolder holder = (FriendListViewHolder) viewHolder;
		final FollowFansForm dataItem = getItem(position);
		if (dataItem != null) {
			//choose show what name according to memo
			if(TextUtils.isEmpty(dataItem.getUser().getMemo())){
			    holder.account.setText(dataItem.getUser().getNickName());
			}else{
			    holder.account.setText(dataItem.getUser().getMemo());
			}
			// 设置性别，头像
            if (dataItem.getUser().getSex()==0) {
                holder.userGender.setVisibility(View.VISIBLE);
                holder.userGender.setImageResource(R.drawable.icon_woman);
            } else if(dataItem.getUser().getSex()==1){
                holder.userGender.setVisibility(View.VISIBLE);
                holder.userGender.setImageResource(R.drawable.icon_man);
            }else{
            	holder.userGender.setVisibility(View.GONE);
            }
          //choose show what description according whether has user description
            if(TextUtils.isEmpty(dataItem.getUser().getSignature())){
                // The text is cleared as well as hidden, so a recycled row keeps none of the
                // previous user's signature.
                holder.userDesc.setVisibility(View.GONE);
                holder.userDesc.setText("");
            }else{
                holder.userDesc.setVisibility(View.VISIBLE);
                holder.userDesc.setText(dataItem.getUser().getSignature());
            }
            
			// This row never shows the like-type icon.
			holder.likeType.setVisibility(View.GONE);
			
			// The avatar loads through CircularImageViewAware, a wrapper around the circular view.
			ImageLoader.getInstance().displayImage(dataItem.getUser().getAvatar(), new CircularImageViewAware(holder.userPic), mOptionsUserIcon);
			// The listener is replaced on every bind, so a recycled row always opens the user it
			// currently shows.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// profile activity
					ProfileActivity.show((Activity)mContext, dataItem.getUser().getUid());
				}
			});
		}
	}

	@Override
	public int getItemId(int position) {
		return -1;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mDataList == null ? 0 : mDataList.size();
	}

	/**
	 * The fields are package-private so populateViewHolder can read them directly; the itemView
	 * field holds the same view passed to super.
	 */
	public static class FriendListViewHolder extends RecyclerView.ViewHolder {

		CircularImageView userPic;
		ImageView userGender; 
		EmojiconTextView account; 
		EmojiconTextView userDesc;
		ImageView likeType;
		View itemView;
		public FriendListViewHolder(View itemView, CircularImageView ivAvatar, ImageView gender, EmojiconTextView tvNickname, EmojiconTextView tvDesc,
				ImageView likeType) {
			super(itemView);
			this.itemView = itemView;
			userPic = ivAvatar;
			userGender = gender;
			account = tvNickname;
			userDesc = tvDesc;
			this.likeType = likeType;
		}
	}
}
