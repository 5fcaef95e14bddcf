/*
 * Shows recommended friends as list rows with avatar, name, signature, badges and a follow button,
 * reading entries from the CommonAdapterHelper item list. newView inflates a row and stores a
 * Holder in its tag. bindView fills that Holder from the FriendForm at the position and paints the
 * button through setFollowStatus. A button click runs friendsFollow, which starts a
 * UserFollowLoader with the entry's current follow state. The result reaches isFollow, which flips
 * the state stored on the FriendForm and, through follow, repaints the row and shows a toast.
 */
package com.duanqu.qupai.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.ProfileActivitys;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.UserFollowLoader;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class FriendsRecomendAdapter extends CommentBaseAdapter {

	public Context mContext;
	public LayoutInflater mInflater;
	public int requestType = 0;
	public int FOLLOW_TYPE = 0;
	private int FOLLOW_TYPE_FINAL  = -1;
	private DataLoader mLoader;
	protected CommonAdapterHelper mCommonAdapterHelper;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Avatars are cached in memory and on disc and drawn with corners rounded by 7. The small
	 * loading icon shows while loading and on failure, and RGB_565 stores each pixel in 2 bytes
	 * instead of the 4 ARGB_8888 would use.
	 */
	public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true) .showImageOnFail(R.drawable.user_icon_loading_small)
			.showImageOnLoading(R.drawable.user_icon_loading_small).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(7))
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * The context must be an Activity, because the avatar click casts mContext to Activity.
	 */
	public FriendsRecomendAdapter(Context context,CommonAdapterHelper mCommonAdapterHelper,int REQUEST_TYPE) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mCommonAdapterHelper = mCommonAdapterHelper;
		this.requestType = REQUEST_TYPE;
	}

	@SuppressWarnings("unchecked")
	public int getCount() {
		// The helper's list is read on every call, so changes made through the helper show up
		// after a notify. A null list counts as 0 rows.
		List<Object> itemlist = (List<Object>) mCommonAdapterHelper.getItemList();
		return itemlist != null ? itemlist.size() : 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getItem(int position) {
		List<Object> itemlist = (List<Object>) mCommonAdapterHelper.getItemList();
		// There is no null or range guard here, so callers must stay within getCount.
		return itemlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View newView(ViewGroup parent) {
		Holder holder = new Holder();
		// The row is inflated without a parent, so it is not attached here; the list attaches it.
		View view = mInflater.inflate(R.layout.list_item_friends, null);
		holder.userPic = ((ImageView) view.findViewById(R.id.follow_userPic));
		holder.userName = ((TextView) view.findViewById(R.id.follow_username));
		holder.userDesc = ((TextView) view.findViewById(R.id.userDesc));
		holder.follow_layout = (LinearLayout) view.findViewById(R.id.follow_layout);
		holder.follow_img = (ImageView) view.findViewById(R.id.follow_img);
		holder.tv_follow = (TextView) view.findViewById(R.id.tv_follow);
		holder.img_follow = (ImageView) view.findViewById(R.id.img_follow);
        holder.isTalent = (ImageView)view.findViewById(R.id.daren_flag);
        holder.new_friends = (ImageView)view.findViewById(R.id.new_friends);
        holder.action_icon = (ImageView)view.findViewById(R.id.action_icon);
		
		// bindView reads this tag back, so every row it binds must come from newView.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(final int position, View convertView) {
		final Holder holder = (Holder) convertView.getTag();
		final FriendForm friendForm = (FriendForm) getItem(position);
		final FriendForm friend = (FriendForm) getItem(position);
		// Both branches set visibility because a recycled row may still show the previous user's
		// talent badge.
		if (friend.getUser().getIsTalent() == 1) {
			// 达人标记
			holder.isTalent.setVisibility(View.VISIBLE);
		}else{
			holder.isTalent.setVisibility(View.GONE);
		}
		if(friend == null){
			return;
		}
		final String name = friend.getUser().getNickName();
		final Long uid = friend.getUser().getUid();
		String userName = "";
		// Long names are cut by byte count of the trimmed name, but the cut takes 5 characters of
		// the untrimmed name. For example, "abcdefghijklmnop" is 16 bytes, so it shows as
		// "abcde...".
		if(name != null && name.trim().getBytes().length >= 15){
			userName = friend.getUser().getNickName().substring(0, 5) + "...";
		}else{
			userName = name == null ? "" : name.trim();
		}
		// The test uses the raw name, so only null or "" gets the fixed placeholder. A name of
		// only spaces trims to "" and shows blank.
		if (TextUtils.isEmpty(name)) {
			holder.userName.setText("匿名");
		} else {
			holder.userName.setText(userName);
		}
		String iconurl = friend.getUser().getAvatar();
		mImageLoader.displayImage(iconurl, holder.userPic, mOptionsUserIcon);
		// With no avatar URL the placeholder drawable is set directly.
		if (!TextUtils.isEmpty(iconurl)) {
			mImageLoader.displayImage(iconurl, holder.userPic, mOptionsUserIcon);
		} else {
			holder.userPic.setImageResource(R.drawable.user_icon_loading_small);
		}
		
		holder.userPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProfileActivitys.show((Activity) mContext, uid, name);
			}
		});
		// This paints the button from the stored follow state on every bind, so a state changed
		// earlier by isFollow shows even when its callback got no holder.
		setFollowStatus(friend, holder);
		if(friend.getIsNew() == 1){
			holder.new_friends.setVisibility(View.VISIBLE);
		}else{
			holder.new_friends.setVisibility(View.GONE);
		}
		
		//获取描述
		holder.userDesc.setVisibility(View.VISIBLE);
		// img_follow is always hidden and the signature always shown in this list.
		holder.img_follow.setVisibility(View.GONE);
		holder.userDesc.setText(friend.getUser().getSignature());

		// The follow button is hidden on the row of the signed-in user, so nobody is offered a
		// follow of themselves.
		if(UserContext.getInstance().getUserForm().getUid() != friend.getUser().getUid()){
			holder.follow_layout.setVisibility(View.VISIBLE);
		}else{
			holder.follow_layout.setVisibility(View.GONE);
		}

		// The click captures this bind's friendForm and holder. The result callback repaints that
		// holder only while it still shows this friendForm.
		holder.follow_layout.setTag(friendForm);
		holder.follow_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				friendsFollow(friendForm, uid, holder);
			}
		});
	}
	
	private void friendsFollow(final FriendForm friendForm,Long uid,final Holder holder){
		// The loader gets the state before the click (0, 1 or 2) and the uid as a string. mLoader
		// is replaced on every click, so it only holds the latest request.
		mLoader = new UserFollowLoader(QupaiApplication.getTokenManager(mContext), friendForm.getIsFollow(), String.valueOf(uid));
		mLoader.init(new DataLoader.LoadListenner() {
			@Override
			public void onLoadStart(int operation) {
			}
			@Override
			public void onLoadError(Object data, int errorCode, int retry_time) {
			}
			@Override
			public void onLoadEnd(Object data, Object pageInfo, int operation) {
				// When the row was rebound to another entry, null is passed, so isFollow still
				// updates friendForm and toasts but leaves the views alone.
				isFollow(data,pageInfo,friendForm,holder.follow_layout.getTag() == friendForm ? holder : null);
			}
		}, null, null);
		// reload starts the request; onLoadEnd is where the outcome arrives.
		mLoader.reload();
	}

	/**
	 * States: 0 shows the follow look with its icon, 1 the followed look without icon, 2 the
	 * friends look with the friends icon. Any other value changes nothing, so a recycled row keeps
	 * what the last bind drew.
	 */
	private void setFollowStatus(FriendForm ff,Holder holder) {
		if(ff.getIsFollow()==0){
			holder.follow_layout.setBackgroundResource(R.drawable.follow_bg_selector);
			holder.follow_img.setVisibility(View.VISIBLE);
			holder.follow_img.setImageResource(R.drawable.personal_follow_btn_selector);
			holder.tv_follow.setText(mContext.getResources().getString(R.string.follow_tv));
			holder.tv_follow.setTextColor(mContext.getResources().getColor(R.color.follow_on_text_green_selector));
		}else if(ff.getIsFollow()==1){
			holder.follow_layout.setBackgroundResource(R.drawable.follow_on_bg_selector);
			holder.follow_img.setVisibility(View.GONE);
			holder.tv_follow.setText(mContext.getResources().getString(R.string.follow_on_tv));
			holder.tv_follow.setTextColor(mContext.getResources().getColor(R.color.follow_on_text_gray_selector));
		}else if(ff.getIsFollow() == 2){
			holder.follow_layout.setBackgroundResource(R.drawable.follow_on_bg_selector);
			holder.follow_img.setVisibility(View.VISIBLE);
			holder.follow_img.setImageResource(R.drawable.personal_follow_friends_btn_selector);
			holder.tv_follow.setText(mContext.getResources().getString(R.string.friends));
			holder.tv_follow.setTextColor(mContext.getResources().getColor(R.color.follow_on_text_gray_selector));
		}
	}
	
	/**
	 * data holds the server result code and pageInfo the follow state sent with the request. On
	 * 200, state 0 becomes 1, and states 1 and 2 both become 0. Code 10005 gets the blacklist
	 * toast; other codes toast a failure chosen by the old state.
	 */
	private void isFollow(Object data, Object pageInfo, FriendForm friendForm, Holder holder) {
		Integer result = (Integer) data;
		Integer isfollow = (Integer) pageInfo;
		if (result == 200) {
			if (isfollow == 0) { // 关注
				friendForm.setIsFollow(1);
				// isfollow 0 makes follow use the gray text color, and the icon is hidden for the
				// followed look.
				follow(holder,isfollow,R.drawable.follow_on_bg_selector,View.GONE,0,mContext.getResources().getString(R.string.follow_on_tv),R.string.follow_success);
			} else if (isfollow == 1) { // 取消关注
				friendForm.setIsFollow(0);
				follow(holder, isfollow, R.drawable.follow_bg_selector, View.VISIBLE, R.drawable.personal_follow_btn_selector,mContext.getResources().getString(R.string.follow_tv), R.string.unfollow_success);
			} else if (isfollow == 2) { // 互相关注的状态，取消关注好友
				friendForm.setIsFollow(0);
				follow(holder, isfollow, R.drawable.follow_bg_selector, View.VISIBLE, R.drawable.personal_follow_btn_selector,mContext.getResources().getString(R.string.follow_tv), R.string.unfollow_success);
			}
		} else {
			if (result == 10005) {// 黑名单无法关注
				ToastUtil.showToast(mContext, R.string.follow_black_list);
			} else {
				if (isfollow == 0) {
					ToastUtil.showToast(mContext, R.string.follow_failed);
				} else if (isfollow == 1) {
					ToastUtil.showToast(mContext, R.string.unfollow_failed);
				} else if (isfollow == 2) {
					ToastUtil.showToast(mContext, R.string.unfollow_failed);
				}
			}
		}
	}
	
	/**
	 * With a null holder only the toast runs. A toast of 0 skips the toast, which lets bind-time
	 * callers repaint silently.
	 */
	private void follow(Holder holder,int isfollow,int follow_layout_bg_res,int follow_img_visibility,int follow_img_src_res,String tv_follow_txt,int toast){
		if (holder != null) {
			holder.follow_layout.setBackgroundResource(follow_layout_bg_res);
			// Both branches set visibility; only a source other than 1 also replaces the icon
			// image.
			if(follow_img_src_res == 1){
				holder.follow_img.setVisibility(follow_img_visibility);
			}else{
				holder.follow_img.setVisibility(follow_img_visibility);
				holder.follow_img.setImageResource(follow_img_src_res);
			}
			holder.tv_follow.setText(tv_follow_txt);
			// A request that started from state 0 (now followed) gets gray text; any other old
			// state gets tab_color.
			if(isfollow == 0){
				holder.tv_follow.setTextColor(mContext.getResources().getColor(R.color.follow_on_text_gray_selector));
			}else{
				holder.tv_follow.setTextColor(mContext.getResources().getColor(R.color.tab_color));
			}
		}
		if (toast != 0) {
			ToastUtil.showToast(mContext, toast);
		}
	}
	
	@Override
	public void onDeleteItemView(int position) {
		// Without a helper the delete is ignored. With one, the item is removed first and then the
		// change is announced, so the list redraws from the shortened data.
		if(mCommonAdapterHelper != null){
			mCommonAdapterHelper.deleteItem(position);
			mCommonAdapterHelper.notifyChange();
		}
	}
	
	/**
	 * Caches the row's child views, found once in newView, so bindView avoids repeated lookups.
	 */
	public final class Holder {
		public ImageView userPic;
		public TextView userName,userDesc;
		public LinearLayout follow_layout;
		public ImageView follow_img;
		public TextView tv_follow;
		public ImageView img_follow;
		public int flag;
		public ImageView isTalent;
		public ImageView new_friends;
		public ImageView action_icon;
	}

}
