/*
 * Backs a two-section list of friends, each row with a checkbox for choosing people to mention.
 * The IS_MATCH section reads from one list of atFriendListFrom, picked by mFriendType. The other
 * section reads from mCommonAdapterHelper.getItemList(). Type 0 rows are SimpleUserForm keyed by
 * their uid as a string, and other types are OpenFriend keyed by getOpenUserId(). Outside code
 * calls select and unSelect to keep the selected ids, and getItemView reads those ids back so a
 * recycled row shows the right checkbox state.
 */
package com.duanqu.qupai.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.AtFriendListFrom;
import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.ui.friend.AtFriendFragment;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class AtFriendAdapter extends SectionedBaseAdapter {
	public LayoutInflater mInflater;
	private Context mContext;
	public int mFriendType=0;/* qupai_local(0), sina(1), tencent(2); */
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Avatars are stretched to the view size, decoded as RGB_565 (2 bytes per pixel instead of 4
	 * for ARGB_8888), and cached in memory and on disc. The small placeholder icon shows while
	 * loading and after a failure.
	 */
	private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageOnFail(R.drawable.user_icon_loading_small)
			.showImageOnLoading(R.drawable.user_icon_loading_small)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
			.cacheOnDisc(true).build();
	protected CommonAdapterHelper mCommonAdapterHelper;

	/**
	 * Holds the keys of the checked rows. Because it is a List, calling select twice with the same
	 * key stores it twice, and a single unSelect then removes only the first copy.
	 */
	List<String> selected;

	/**
	 * The atFriendListFrom argument replaces the default instance created by the field
	 * initializer, because field initializers run before the constructor body.
	 */
	@SuppressLint("UseSparseArrays")
	public AtFriendAdapter(Context context,CommonAdapterHelper commonAdapterHelper,int requestType,AtFriendListFrom atFriendListFrom) {
		mContext=context;
		mInflater = LayoutInflater.from(context);
		mCommonAdapterHelper=commonAdapterHelper;
		mFriendType=requestType;
		selected = new ArrayList<String>();
		this.atFriendListFrom=atFriendListFrom;
	}

	public void select(String position) {
		selected.add(position);
	}

	public void unSelect(String position) {
		selected.remove(position);
	}

	/**
	 * mFriendType 0 reads qupaiMatch or the helper's list and returns null for a position outside
	 * it. Any other type reads sinaMatch when the type is 1 and txMatch otherwise. Every section
	 * other than IS_MATCH goes to the helper's list, which is cast to ArrayList unchecked.
	 */
	public Object getItem(int section, int position) {
		if(mFriendType==0){
			if(section==AtFriendFragment.IS_MATCH){
				if(position>=0&&position<this.atFriendListFrom.qupaiMatch.size()){
					return atFriendListFrom.qupaiMatch.get(position);
				}
			}else{
				if(position>=0&&position<((ArrayList<Object>)mCommonAdapterHelper.getItemList()).size()){
					return ((ArrayList<Object>)mCommonAdapterHelper.getItemList()).get(position);
				}
			}
		}else{
			if(section==AtFriendFragment.IS_MATCH){
				if(mFriendType==1){
					if(position>=0&&position<=this.atFriendListFrom.sinaMatch.size()){
						return atFriendListFrom.sinaMatch.get(position);
					}
				}else{
					if(position>=0&&position<=atFriendListFrom.txMatch.size()){
						return atFriendListFrom.txMatch.get(position);
					}
				}
			}else{
				if(position>=0&&position<=((ArrayList<Object>)mCommonAdapterHelper.getItemList()).size()){
					return ((ArrayList<Object>)mCommonAdapterHelper.getItemList()).get(position);
				}
			}
		}
		
		return null;
	}

	/**
	 * The id is only the position within its section, so a row in each section can share the same
	 * id.
	 */
	public long getItemId(int section, int position) {
		return position;
	}

	private AtFriendListFrom atFriendListFrom=new AtFriendListFrom();

	public int getSectionCount() {
		return 2;
	}

	/**
	 * For IS_MATCH the count comes from the list matching mFriendType, and is 0 for an unknown
	 * type or a null holder. For example, type 2 with three entries in txMatch gives 3.
	 * IS_MATCHED_NEW counts the helper's list, and any other section index gives 0.
	 */
	public int getCountForSection(int section) {
		int num=0;
		if(section==AtFriendFragment.IS_MATCH){
			num=atFriendListFrom==null?0:
				mFriendType==0?atFriendListFrom.qupaiMatch.size():
					mFriendType==1?atFriendListFrom.sinaMatch.size():
						mFriendType==2?atFriendListFrom.txMatch.size():0;
		}else if(section==AtFriendFragment.IS_MATCHED_NEW){
			List<Object> data=(List<Object>) mCommonAdapterHelper.getItemList();
			num=data.size();
		}
		return num;
	}

	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		// A new row is inflated with the app font applied once, and its child views are cached in
		// a Holder stored as the view tag. A recycled row skips this and reads the Holder back
		// from the tag.
		if (convertView == null) {
			convertView = FontUtil.applyFontByInflate(mContext, R.layout.list_item_friends, null,false);
			Holder holder = new Holder();
			convertView.setTag(holder);

			holder.userPic = (CircularImageView) convertView
					.findViewById(R.id.follow_userPic);
			holder.userName = (TextView) convertView
					.findViewById(R.id.follow_username);
			holder.userDesc = (TextView) convertView
					.findViewById(R.id.userDesc);
			holder.isFollow = (LinearLayout) convertView
					.findViewById(R.id.follow_layout);
			holder.img_follow = (ImageView) convertView
					.findViewById(R.id.img_follow);
			holder.cb_isInvite = (CheckBox) convertView
					.findViewById(R.id.cb_isInvite);
		}
		Holder holder = (Holder) convertView.getTag();
		if(mFriendType==0){
			SimpleUserForm ff;
			if(section == AtFriendFragment.IS_MATCH){
				ff = (SimpleUserForm) getItem(AtFriendFragment.IS_MATCH, position);
			}else{
				ff = (SimpleUserForm) getItem(AtFriendFragment.IS_MATCHED_NEW, position);
			}
			if(ff!=null){
				String name=ff.getNickName();
				if (TextUtils.isEmpty(name)) {
					// A null or empty nickname shows a fixed placeholder name instead.
					holder.userName.setText("匿名");
				} else {
					holder.userName.setText(name);
				}

				String iconurl = ff.getAvatar();

				if (!TextUtils.isEmpty(iconurl)) {
					mImageLoader.displayImage(iconurl,
							new CircularImageViewAware(holder.userPic),
							mOptionsUserIcon);
				} else {
					// Cancelling any pending load for this view keeps an earlier request, made
					// while the row showed another user, from painting over the placeholder.
					mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
					holder.userPic
							.setImageResource(R.drawable.user_icon_loading_small);
				}
				holder.userDesc.setVisibility(View.GONE);
				holder.img_follow.setVisibility(View.GONE);
				holder.isFollow.setVisibility(View.GONE);
				// The signature is set even though userDesc was just hidden, so making it visible
				// again would show the current user's text.
				holder.userDesc.setText(ff.getSignature());
				holder.cb_isInvite.setVisibility(View.VISIBLE);
				// The uid string goes on the checkbox tag, so a click handler can tell which user
				// was toggled, and it is the same key checked against selected.
				String uid = String.valueOf(ff.getUid());
				holder.cb_isInvite.setTag(uid);

				// Both branches set the state explicitly, because a recycled checkbox keeps
				// whatever state its previous row left it in.
				if (selected.contains(uid)) {
					holder.cb_isInvite.setChecked(true);
				} else {
					holder.cb_isInvite.setChecked(false);
				}	
			}
		}else{
			OpenFriend of;
			if(section == AtFriendFragment.IS_MATCH){
				of = (OpenFriend) getItem(AtFriendFragment.IS_MATCH, position);
				holder.cb_isInvite.setTag(of.getOpenUserId());
			}else{
				of = (OpenFriend) getItem(AtFriendFragment.IS_MATCHED_NEW, position);
			}
			if(of!=null){
				String name=of.getOpenNickName();
				if (TextUtils.isEmpty(name)) {
					holder.userName.setText("匿名");
				} else {
					holder.userName.setText(name);
				}

				String iconurl = of.getAvatarUrl();

				if (!TextUtils.isEmpty(iconurl)) {
					mImageLoader.displayImage(iconurl,
							new CircularImageViewAware(holder.userPic),
							mOptionsUserIcon);
				} else {
					mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
					holder.userPic
							.setImageResource(R.drawable.user_icon_loading_small);
				}
				holder.userDesc.setVisibility(View.GONE);
				holder.img_follow.setVisibility(View.GONE);
				holder.isFollow.setVisibility(View.GONE);
				holder.cb_isInvite.setVisibility(View.VISIBLE);
				holder.cb_isInvite.setTag(of.getOpenUserId());

				// Open-platform friends are matched by the open user id string instead of a uid.
				if (selected.contains(of.getOpenUserId())) {
					holder.cb_isInvite.setChecked(true);
				} else {
					holder.cb_isInvite.setChecked(false);
				}
			}
		}

		return convertView;
	}

	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// A recycled header is reused as a LinearLayout. Section 0 gets the first fixed title and
		// every other section the second.
		LinearLayout layout = null;
		if (convertView == null) {
			layout = (LinearLayout) FontUtil.applyFontByInflate(mContext, R.layout.list_header_item, null,false);
		} else {
			layout = (LinearLayout) convertView;
		}
		if (section == 0) {
			((TextView) layout.findViewById(R.id.textItem)).setText("最近@的人");
		} else {
			((TextView) layout.findViewById(R.id.textItem)).setText("好友列表");
		}
		return layout;
	}

	/**
	 * Caches the row's child views so binding avoids repeated findViewById calls. flag is never
	 * assigned here.
	 */
	public final class Holder {
		public int flag;
		public TextView userName;
		public TextView userDesc;
		public LinearLayout isFollow;
		public ImageView img_follow;
		public CircularImageView userPic;
		public CheckBox cb_isInvite;

	}
}
