/*
 * Binds recommended friends, read through a CommonAdapterHelper, to rows showing an avatar, a
 * shortened name, a signature, a new-friend badge and a follow button. newView inflates a row and
 * stores a Holder in its tag, and bindView reads that tag back, so bindView works only on views
 * made by newView. setFollowStatus sets the follow button's look from the item's isFollow value.
 * isFollow and follow apply a follow or unfollow result to both the item and the row, then show a
 * toast. Deleting goes through the helper's deleteItem followed by notifyChange.
 */
package com.duanqu.qupai.ui.adapter;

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
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 好友推荐列表适配器
 */
public class FriendsRecomendAdapter extends CommentBaseAdapter {
	/**页面类型*/ 
	public int requestType = 0;
	/**用来判断 followType */
	public int FOLLOW_TYPE = 0;
	/**判断是否关注成功 */
	private int FOLLOW_TYPE_FINAL = -1;

	public LayoutInflater mInflater;
	public Context mContext;
	protected CommonAdapterHelper mCommonAdapterHelper;
	private DataLoader mLoader;
	
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	
	/**
	 * Avatars are scaled exactly to the target view, decoded as RGB_565 and drawn with corners
	 * rounded by 7 pixels; a small placeholder shows while loading or on failure. No empty-URI
	 * image is set here, so bindView handles that case itself.
	 */
	public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.showImageOnFail(R.drawable.user_icon_loading_small)
	.showImageOnLoading(R.drawable.user_icon_loading_small)
	.imageScaleType(ImageScaleType.EXACTLY)
	.displayer(new RoundedBitmapDisplayer(7))
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	public FriendsRecomendAdapter(Context context, CommonAdapterHelper commonAdapterHelper,int requestType) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mCommonAdapterHelper = commonAdapterHelper;
		this.requestType = requestType;
	}

	@Override
	public int getCount() {
		// The list is fetched from the helper on every call, and a null list counts as zero rows.
		List<Object> list = (List<Object>) mCommonAdapterHelper.getItemList();
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Expects the helper's list to be non-null and the position to be in range.
		List<Object> list = (List<Object>) mCommonAdapterHelper.getItemList();
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Expects a view made by newView, whose tag is a Holder; each item must be a FriendForm whose
	 * getUser() is not null.
	 */
	@Override
	public void bindView(final int position, View view) {
		
		final Holder holder = (Holder) view.getTag();

		final FriendForm fff = (FriendForm) getItem(position);
		FriendForm ff = (FriendForm) getItem(position);
		// 获取该用户的用户名 和用户头像
		if (ff != null) {
			
			String name = ff.getUser().getNickName();
			Long uid = ff.getUser().getUid();
			String userName ;
			// The length test counts bytes of the trimmed name in the default charset, but the cut
			// keeps five characters. Example: "abcdefghijklmnop" is 16 bytes and shows as
			// "abcde..."; five Chinese characters make 15 bytes in UTF-8 and show as the same five
			// plus "...".
			if(name != null && name.trim().getBytes().length >= 15){
				userName = ff.getUser().getNickName().substring(0, 5)+"...";
			}else{
				userName = name == null ? "" : name.trim();
			}
			// The empty test uses the raw name, so a null or empty name shows the fixed anonymous
			// label; any other name shows userName.
			if (TextUtils.isEmpty(name)) {
				holder.userName.setText("匿名");
			} else {
				holder.userName.setText(userName);
			}
			
			String iconurl = ff.getUser().getAvatar();
			mImageLoader.displayImage(iconurl, holder.userPic, mOptionsUserIcon);

			// Since the options define no empty-URI image, an empty avatar URL gets the
			// placeholder set directly.
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader.displayImage(iconurl, holder.userPic, mOptionsUserIcon);
			} else {
				holder.userPic
						.setImageResource(R.drawable.user_icon_loading_small);
			}
			
			//个人详情页面
			holder.userPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Casts mContext to Activity, so the adapter must be built with an Activity
					// context or this click throws ClassCastException.
					ProfileActivity.show((Activity) mContext, fff.getUser().getUid());
				}
			});
			//显示相应的关注按钮(根据返回的情况判断)
			setFollowStatus(ff, holder);

			//判断是否为新关注的好友
			if(ff.getIsNew()==1){
				// The badge shows only when isNew is exactly 1; every other value hides it.
				holder.new_friends.setVisibility(View.VISIBLE);
			}else{
				holder.new_friends.setVisibility(View.GONE);
			}
		
			// These run for every row, so the signature and follow button always show and
			// img_follow is always hidden.
			holder.userDesc.setVisibility(View.VISIBLE);
			holder.img_follow.setVisibility(View.GONE);
			holder.userDesc.setText(ff.getUser().getSignature());
			holder.follow_layout.setVisibility(View.VISIBLE);
			
			// The handler passes the item captured at bind time, the uid read from it and this
			// row's holder.
			holder.follow_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							friendsFollow(fff, uid, holder);
							
						}

					});
			
		}
	}

	private void friendsFollow(final FriendForm fff,Long uid,Holder holder) {
	}

	/**
	 * isFollow has three handled values: 0 gives the green follow button with its icon, 1 the gray
	 * followed look with no icon, and 2 the gray friends look with the mutual icon. Any other
	 * value leaves whatever look the recycled row had before.
	 */
	private void setFollowStatus(FriendForm ff, Holder holder) {
		//该用户没被关注过
		if (ff.getIsFollow() == 0) {	
			holder.follow_layout
					.setBackgroundResource(R.drawable.follow_bg_selector);
			holder.follow_img.setVisibility(View.VISIBLE);
			holder.follow_img
					.setImageResource(R.drawable.personal_follow_btn_selector);
			holder.tv_follow.setText(mContext.getResources().getString(
					R.string.follow_tv));
			holder.tv_follow.setTextColor(mContext.getResources()
					.getColor(R.color.follow_on_text_green_selector));

		}// 被关注
		else if (ff.getIsFollow() == 1) {
			holder.follow_layout
					.setBackgroundResource(R.drawable.follow_on_bg_selector);
			holder.follow_img.setVisibility(View.GONE);
			holder.tv_follow.setText(mContext.getResources().getString(
					R.string.follow_on_tv));
			holder.tv_follow.setTextColor(mContext.getResources()
					.getColor(R.color.follow_on_text_gray_selector));

		}// 相互关注
		else if (ff.getIsFollow() == 2) {
			holder.follow_layout
					.setBackgroundResource(R.drawable.follow_on_bg_selector);
			holder.follow_img.setVisibility(View.VISIBLE);
			holder.follow_img
					.setImageResource(R.drawable.personal_follow_friends_btn_selector);
			holder.tv_follow.setText(mContext.getResources().getString(
					R.string.friends));
			holder.tv_follow.setTextColor(mContext.getResources()
					.getColor(R.color.follow_on_text_gray_selector));
		}
	}

	
	/**
	 * Applies a server reply, where followType is the state before the request: 0 means a follow
	 * was sent, and 1 or 2 mean an unfollow was sent. Both arguments arrive as Object and are cast
	 * to Integer, so other types throw ClassCastException and a null throws NullPointerException
	 * when unboxed for ==.
	 */
	private void isFollow(Object code, Object followType, FriendForm fff,
			Holder holder) {

		Integer _code = (Integer) code;
		Integer _value = (Integer) followType;
		
		// Example: code 200 with followType 0 sets isFollow to 1, and follow then gives the
		// followed background, hides the icon, shows gray followed text and toasts follow_success.
		if (_code == 200) {
			if (_value == 0) {
				fff.setIsFollow(1);
				follow(holder, _value, R.drawable.follow_on_bg_selector,
						View.GONE, 0,
						mContext.getResources().getString(R.string.follow_on_tv),
						R.string.follow_success);

			} else if (_value == 1) {
				fff.setIsFollow(0);
				follow(holder, _value, R.drawable.follow_bg_selector,
						View.VISIBLE, R.drawable.personal_follow_btn_selector,
						mContext.getResources().getString(R.string.follow_tv),
						R.string.unfollow_success);
			} else if (_value == 2) {
				fff.setIsFollow(0);
				follow(holder, _value, R.drawable.follow_bg_selector,
						View.VISIBLE, R.drawable.personal_follow_btn_selector,
						mContext.getResources().getString(R.string.follow_tv),
						R.string.unfollow_success);
			}

		} else {
			// Code 10005 shows only the blacklist toast and returns; other failures toast by
			// followType, and a followType outside 0 to 2 shows nothing. On failure the item's
			// isFollow is left unchanged.
			if (_code == 10005) {
				//显示黑名单请求关注好友失败
				ToastUtil.showToast(mContext,R.string.follow_black_list);
				return;
			}
			
			if (_value == 0) {
				ToastUtil.showToast(mContext, R.string.follow_failed);
			} else if (_value == 1) {
				ToastUtil.showToast(mContext, R.string.unfollow_failed);
			} else if (_value == 2) {
				ToastUtil.showToast(mContext, R.string.unfollow_failed);
			}

		}
	}

	/**
	 * Updates one row in place without rebinding it. When follow_img is 1, only visibility is set;
	 * any other value is also applied as the image resource. A followType of 0 gets gray text,
	 * every other value the tab color, and a follow_toast of 0 shows no toast.
	 */
	private void follow(Holder holder, int followType, int rid,
			int visiable, int follow_img, String followtv, int follow_toast) {

		holder.follow_layout.setBackgroundResource(rid);

		if (follow_img == 1) {
			holder.follow_img.setVisibility(visiable);
		} else {
			holder.follow_img.setVisibility(visiable);
			holder.follow_img.setImageResource(follow_img);
		}

		holder.tv_follow.setText(followtv);
		if (followType == 0) {
			holder.tv_follow.setTextColor(mContext.getResources().getColor(
					R.color.follow_on_text_gray_selector));
		} else {
			holder.tv_follow.setTextColor(mContext.getResources().getColor(
					R.color.tab_color));
		}

		if (follow_toast != 0) {
			ToastUtil.showToast(mContext, follow_toast);
		}
	}

	/**
	 * Inflates list_item_friends with no parent and looks up each child once into a Holder kept as
	 * the view's tag, which bindView depends on.
	 */
	@Override
	public View newView(ViewGroup parent) {
		Holder holder = new Holder();
		View view = FontUtil.applyFontByInflate(mContext,
				R.layout.list_item_friends, null,false);
		holder.userPic = (ImageView) view
				.findViewById(R.id.follow_userPic);
		holder.userName = (TextView) view
				.findViewById(R.id.follow_username);
		holder.userDesc = (TextView) view.findViewById(R.id.userDesc);
		holder.follow_layout = (LinearLayout) view
				.findViewById(R.id.follow_layout);
		holder.follow_img = (ImageView) view.findViewById(R.id.follow_img);
		holder.tv_follow = (TextView) view.findViewById(R.id.tv_follow);
		holder.img_follow = (ImageView) view.findViewById(R.id.img_follow);
		holder.isTalent = (ImageView) view.findViewById(R.id.daren_flag);
		holder.new_friends = (ImageView) view.findViewById(R.id.new_friends);
		holder.action_icon=(ImageView)view.findViewById(R.id.action_icon);
		view.setTag(holder);
		return view;
	}

	@Override
	public void onDeleteItemView(int position) {
		// With no helper nothing is deleted; otherwise the item is removed and the helper is asked
		// to refresh.
		if (mCommonAdapterHelper != null) {
			mCommonAdapterHelper.deleteItem(position);
			mCommonAdapterHelper.notifyChange();
		}
	}

	/**
	 * Child views of one friend row, filled once in newView.
	 */
	public final class Holder {
		public ImageView userPic ;
		public TextView userName;
		public TextView userDesc;
		/** 0是未关注 1是已关注 */
		public int flag;
		public LinearLayout follow_layout;
		/** follow和 fan的图片 */
		public ImageView follow_img;
		/**达人的标示*/
		public ImageView isTalent;
		/**新好友标示*/
		public ImageView new_friends;	
		/** 关注状态 */
		public TextView tv_follow;
		public ImageView img_follow;
		//喜欢 ,评论
		public ImageView action_icon;
	}

}
