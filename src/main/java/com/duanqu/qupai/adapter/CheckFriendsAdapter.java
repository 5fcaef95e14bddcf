/*
 * List adapter showing friends, each with a checkbox, for picking users. Items are read from
 * CommonAdapterHelper's list on every call, so the adapter keeps no copy. Chosen users are kept as
 * uid strings in selected, and bindView uses them to set each checkbox. Rows are built by newView
 * with a Holder tag and filled by bindView through CommentBaseAdapter.getView, and deletes go back
 * to the helper.
 */
package com.duanqu.qupai.adapter;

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
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CheckFriendsAdapter extends CommentBaseAdapter {

	public int requestType = 0;
	public int FOLLOW_TYPE = 0;
	private int FOLLOW_TYPE_FINAL = -1;

	public Context mContext;
	public LayoutInflater mInflater;

	public ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Avatars are cached in memory and on disk, with one placeholder for loading and failure;
	 * RGB_565 uses two bytes per pixel instead of four.
	 */
	public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.showImageOnFail(R.drawable.user_icon_loading_small)
			.showImageOnLoading(R.drawable.user_icon_loading_small)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	protected CommonAdapterHelper mCommonAdapterHelper;

	/**
	 * 已选择的
	 */
	 List<String> selected;

	/**
	 * 选择
	 * 
	 * @param position
	 */
	public void select(String position) {
		this.selected.add(position);
	};

	/**
	 * 取消选择
	 * 
	 * @param key
	 */
	public void unSelect(String key) {
		this.selected.remove(key);
	};

	public CheckFriendsAdapter(Context context,
			CommonAdapterHelper commonAdapterHelper, int requestType) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mCommonAdapterHelper = commonAdapterHelper;
		this.requestType = requestType;

		this.selected = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		// Returns 0 when the helper has no list yet.
		List list= (List) mCommonAdapterHelper.getItemList();
		return list != null? list.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		
		List list= (List) mCommonAdapterHelper.getItemList();

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void bindView(int position, View convertView) {
		// The tag must be the Holder set in newView.
		Holder holder = (Holder) convertView.getTag();
		final FriendForm ff = (FriendForm) getItem(position);
			int isTalent = ff.getUser().getIsTalent();
			// The talent badge shows only for value 1; any other value hides it.
			if (isTalent == 1) {
				holder.isTalent.setVisibility(View.VISIBLE);
			} else {
				holder.isTalent.setVisibility(View.GONE);
			}

		if (ff != null) {
			// 用户昵称空处理
			String name = ff.getUser().getNickName();
			final Long uid = ff.getUser().getUid();
			// Null or empty nicknames show the placeholder text instead.
			if (TextUtils.isEmpty(name)) {
				holder.userName.setText("匿名");
			} else {
				holder.userName.setText(name);
			}

			// 用户头像获取
			String iconurl = ff.getUser().getAvatar();
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader.displayImage(iconurl,
						new CircularImageViewAware(holder.userPic),
						mOptionsUserIcon);
			} else {
				// Cancelling the pending load keeps an earlier image request on this recycled row
				// from arriving later.
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
				holder.userPic.setImageResource(R.drawable.user_icon_loading_small);
			}

			// 描述
			holder.userDesc.setVisibility(View.VISIBLE);
			holder.img_follow.setVisibility(View.GONE);
			holder.isFollow.setVisibility(View.GONE);
			
				holder.userDesc.setText(ff.getUser().getSignature());
		
			holder.cb_isInvite.setVisibility(View.VISIBLE);
			// Stores the uid Long on the checkbox itself.
			holder.cb_isInvite.setTag(uid);
			// Matching uses String.valueOf(uid), so selected must hold the string form, e.g. uid
			// 1024 as "1024". Both branches set the state so a recycled row never keeps the
			// previous check.
			if(!selected.contains(String.valueOf(uid))){
				// 未选择
				holder.cb_isInvite.setChecked(false);
			}else{
				holder.cb_isInvite.setChecked(true);
			}

		}
	}

	@Override
	public View newView(ViewGroup parent) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.list_item_first_friends, null);
		holder.userPic = (CircularImageView) view.findViewById(R.id.follow_userPic);
		holder.userName = (TextView) view.findViewById(R.id.follow_username);
		holder.userDesc = (TextView) view.findViewById(R.id.userDesc);

		holder.isFollow = (ImageView) view.findViewById(R.id.isFollow);
		holder.img_follow = (ImageView) view.findViewById(R.id.img_follow);
		holder.isTalent = (ImageView) view.findViewById(R.id.daren_flag);
		holder.new_friends = (ImageView) view.findViewById(R.id.new_friends);
		
		holder.action_icon = (ImageView) view.findViewById(R.id.action_icon);
		
		holder.cb_isInvite = (CheckBox) view.findViewById(R.id.cb_isInvite);
		
		view.setTag(holder);
		return view;
	}

	public final class Holder {
		public int flag=0;
		public CircularImageView userPic;
		public TextView userName;

		public TextView userDesc;
		public ImageView isFollow;
		public ImageView img_follow;
		public ImageView isTalent;
		public ImageView new_friends;

		public ImageView action_icon;
		
		public CheckBox cb_isInvite;
	}

	@Override
	public void onDeleteItemView(int position) {
		// Removes through the helper and then refreshes; does nothing when no helper is set.
		if (mCommonAdapterHelper != null) {
			mCommonAdapterHelper.deleteItem(position);
			mCommonAdapterHelper.notifyChange();
		}
	}
}
