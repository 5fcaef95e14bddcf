/*
 * Backs a flat list of friend search results held by a CommonAdapterHelper, binding each
 * SubscriberForm to a row with a display name, avatar, friend count and sex. The adapter keeps no
 * list of its own: getCount and getItem ask the helper each time, so the view shows whatever list
 * the helper holds when it next redraws. Rows follow the same binding rules as the sectioned
 * friend list, with two differences. The memo is shown only when it differs from the nickname, and
 * the count area is never hidden or made clickable.
 */
package com.duanqu.qupai.ui.friend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class FriendsSearchAdapter extends BaseAdapter {

	public ImageLoader mImageLoader = ImageLoader.getInstance(); // 内存与文件双缓存类

	/**
	 * Friends 用户头像
	 */
	private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageOnFail(R.drawable.friend_avatar_load_failed).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

	public LayoutInflater mInflater;
	protected CommonAdapterHelper mCommonAdapterHelper;

	private Context mContext;

	public FriendsSearchAdapter(Context context,CommonAdapterHelper mCommonAdapterHelper) {
		this.mCommonAdapterHelper = mCommonAdapterHelper;
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context ;
	}

	@Override
	public int getCount() {
		// A null list from the helper gives an empty list.
		List<Object> mItemList = (List) mCommonAdapterHelper.getItemList();
		if (mItemList != null) {
			return mItemList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {

		// The helper's list is cast to ArrayList here, so the helper must hand out an ArrayList.
		int count = ((ArrayList) (mCommonAdapterHelper.getItemList())).size();
		if (position <= count) {
			return ((ArrayList) (mCommonAdapterHelper.getItemList())).get(position);
		} else {
			return null;
		}

	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			Holder mHolder = new Holder();
			// Inflated without a parent; the lint warning for that is suppressed by the annotation
			// above.
			convertView = FontUtil.applyFontByInflate(mContext, R.layout.friends_search_list_item, null, false);
			mHolder.userNameRemark = (EmojiconTextView) convertView.findViewById(R.id.user_name_remark);
			mHolder.userFriendsNum = (TextView) convertView.findViewById(R.id.friends_num);
			mHolder.friendsNumSex = (TextView) convertView.findViewById(R.id.friends_num_sex);
			mHolder.userPic = (CircularImageView) convertView.findViewById(R.id.user_pic);
			mHolder.userGender = (ImageView) convertView.findViewById(R.id.user_name_remark_s_icon);
			convertView.setTag(mHolder);
		}

		// The tag is set once at inflation, so both fresh and recycled views carry a Holder here.
		Holder holder = (Holder) convertView.getTag();
		// 显示备注或昵称
		final SubscriberForm sbf = (SubscriberForm) getItem(position);

		// The memo is shown only if it is non-null, non-empty and differs from the nickname. For
		// example, memo "Al" with nickname "Alan" shows "Al", while a memo equal to the nickname
		// shows the nickname. The nickname must be non-null in every branch.
		if (sbf.getMemo() != null && !sbf.getMemo().equals("") && !sbf.getNickName().equals(sbf.getMemo())) {
			// 如果 备注不为null 且 不等于”“ ，且nick昵称不等于备注
			holder.userNameRemark.setText(sbf.getMemo().toString());
		} else {
			holder.userNameRemark.setText(sbf.getNickName().toString());
		}

		/** 头像 */
		String iconurl = sbf.getAvatar();
		if (!TextUtils.isEmpty(iconurl)) {
			mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userPic), mOptionsUserIcon);
		} else {
			// Cancelling first stops a pending load for the recycled view from replacing the
			// default avatar.
			mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
			holder.userPic.setImageResource(R.drawable.friend_avatar_default);
		}

		// 关注数字显示
		if (sbf.getFriendNum() > 0) {
			// Above 99 the focus_friends_99 string replaces the number, and zero or negative
			// counts show "0".
			if (sbf.getFriendNum() > 99) {
				holder.userFriendsNum.setText(R.string.focus_friends_99);
			} else {
				holder.userFriendsNum.setText(String.valueOf(sbf.getFriendNum()));
			}
		} else {
			holder.userFriendsNum.setText("0");

		}

		// 用户数据性别显示:0 男 1 女
		if (sbf.getSex() == 0) {

			// Sex 0 is male and 1 is female. Any other value hides the icon while the label still
			// uses the female string.
			holder.friendsNumSex.setText(R.string.friends_male);
			holder.userGender.setVisibility(View.VISIBLE);
			holder.userGender.setImageResource(R.drawable.profile_male);

		} else if (sbf.getSex() == 1) {

			holder.friendsNumSex.setText(R.string.friends_female);
			holder.userGender.setVisibility(View.VISIBLE);
			holder.userGender.setImageResource(R.drawable.profile_female);

		} else {

			holder.friendsNumSex.setText(R.string.friends_female);
			holder.userGender.setVisibility(View.GONE);

		}

		return convertView;

	}

	/**
	 * 
	 * @Description: 内部类
	 * @ClassName:Holder
	 */
	public final class Holder {

		// 头像
		public CircularImageView userPic;
		/** 用户名 + 备注 */
		public EmojiconTextView userNameRemark;
		/** 好友好友数 */
		public TextView userFriendsNum;
		/** 好友性别与描述 */
		public TextView friendsNumSex;
		/** 用户性别 */
		public ImageView userGender;

	}

}
