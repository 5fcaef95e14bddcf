/*
 * Shows a flat, checkable list of friends, with the data re-read from
 * mCommonAdapterHelper.getItemList() on every call; the items are FriendForm objects wrapping a
 * user. newView inflates a row and stores a Holder in its tag, and bindView reads that Holder
 * back, so bindView expects views created by newView. selected keeps the string form of each
 * checked uid and drives the checkbox state on every bind. onDeleteItemView removes an item
 * through the helper and has it refresh the list.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CheckFriendsAdapter extends CommentBaseAdapter {
	public Context mContext;
	public LayoutInflater mInflater;
	public int requestType = 0;
	public int FOLLOW_TYPE = 0;
	private int FOLLOW_TYPE_FINAL = -1;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Loads avatars at exact view scale as RGB_565, cached in memory and on disc, with the small
	 * placeholder shown while loading and after a failure.
	 */
	public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.showImageOnFail(R.drawable.user_icon_loading_small)
	.showImageOnLoading(R.drawable.user_icon_loading_small)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build(); 
	protected CommonAdapterHelper mCommonAdapterHelper;
	
	public final class Holder {
		public int flag;
		public TextView userName;
		public TextView userDesc;
		public ImageView isFollow;
		public ImageView img_follow;
		public ImageView new_friends;
		public CircularImageView userPic;
		public ImageView isTalent;
		public ImageView action_icon;
		public CheckBox cb_isInvite;
	}
	
	public CheckFriendsAdapter(Context context,CommonAdapterHelper commonAdapterHelper,int requestType){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mCommonAdapterHelper=commonAdapterHelper;
		this.requestType=requestType;
		selected = new ArrayList<String>();
	}
	
	/**
	 * A null list from the helper counts as empty.
	 */
	@Override
	public int getCount() {
		List<Object> data=(List<Object>) mCommonAdapterHelper.getItemList();
		return data!=null?data.size():0;
	}

	/**
	 * Unlike getCount, there is no null guard here, so the helper's list must exist and the
	 * position must be in range.
	 */
	@Override
	public Object getItem(int position) {
		List<Object> data=(List<Object>) mCommonAdapterHelper.getItemList();
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void bindView(int position, View view) {
		Holder holder = (Holder) view.getTag();
		FriendForm ff = (FriendForm) getItem(position);
		if(ff!=null){
			String name=ff.getUser().getNickName();
			// The checkbox tag holds this Long, while selected is compared against its string
			// form, for example uid 42 is looked up as "42". Callers of select and unSelect must
			// pass that string form.
			Long uid = ff.getUser().getUid();
			if(TextUtils.isEmpty(name)){
				holder.userName.setText("匿名");
			}else{
				holder.userName.setText(name);
			}
			
			String iconurl=ff.getUser().getAvatar();
			
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader.displayImage(iconurl,
						new CircularImageViewAware(holder.userPic),
						mOptionsUserIcon);
			} else {
				// Cancelling the pending load stops an avatar requested for a previous row from
				// replacing the placeholder.
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
				holder.userPic
						.setImageResource(R.drawable.user_icon_loading_small);
			}
			holder.userDesc.setVisibility(View.VISIBLE);
			holder.img_follow.setVisibility(View.GONE);
			holder.isFollow.setVisibility(View.GONE);
			holder.userDesc.setText(ff.getUser().getSignature());
			holder.cb_isInvite.setVisibility(View.VISIBLE);
			holder.cb_isInvite.setTag(uid);

			// Both states are set explicitly so a recycled checkbox doesn't keep the last row's
			// check.
			if (!selected.contains(String.valueOf(uid)))  {
				holder.cb_isInvite.setChecked(false);
			} else {
				holder.cb_isInvite.setChecked(true);
			}
		}
	}

	@Override
	public View newView(ViewGroup parent) {
		Holder holder = new Holder();
		View view=FontUtil.applyFontByInflate(mContext, R.layout.list_item_first_friends, null,false);
		
		holder.userPic = (CircularImageView) view
				.findViewById(R.id.follow_userPic);
		holder.userName = (TextView) view
				.findViewById(R.id.follow_username);
		holder.userDesc = (TextView) view
				.findViewById(R.id.userDesc);
		holder.isFollow = (ImageView) view
				.findViewById(R.id.isFollow);
		holder.img_follow = (ImageView) view
				.findViewById(R.id.img_follow);
		holder.isTalent=(ImageView) view.findViewById(R.id.daren_flag);
		holder.new_friends =(ImageView) view.findViewById(R.id.new_friends);
		holder.action_icon=(ImageView) view.findViewById(R.id.action_icon);
		holder.cb_isInvite=(CheckBox) view.findViewById(R.id.cb_isInvite);
		view.setTag(holder);
		return view;
	}
	
	@Override
	public void onDeleteItemView(int postion) {
		// With no helper nothing happens. Otherwise the item is deleted first and notifyChange
		// then refreshes the list with the shorter data.
		if(mCommonAdapterHelper!=null){
			mCommonAdapterHelper.deleteItem(postion);
			mCommonAdapterHelper.notifyChange();
		}
	}
	
	/**
	 * Uid strings of the checked friends, which select and unSelect add and remove.
	 */
	List<String> selected;

	public void select(String position) {
		selected.add(position);
	}

	public void unSelect(String position) {
		selected.remove(position);
	}

}
