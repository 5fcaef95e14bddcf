/*
 * Shows a two-section list for picking friends to mention, with checkboxes that reflect a list of
 * selected ids. Section IS_MATCH reads from the matched lists in AtFriendListFrom, and section
 * IS_MATCHED_NEW reads from the CommonAdapterHelper's item list. mFriendType picks the data
 * source: 0 uses qupaiMatch with SimpleUserForm rows, 1 uses sinaMatch, and 2 uses txMatch, where
 * the last two hold OpenFriend rows. getItemView asks getItem for each row and checks its box by
 * testing the row's id against selected, which changes only through select and unSelect.
 */
package com.duanqu.qupai.adapter;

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
import com.duanqu.qupai.fragment.AtFriendFragment;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.ui.adapter.SectionedBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class AtFriendAdapter extends SectionedBaseAdapter {
	public LayoutInflater mInflater;
	/**
	 * Caches the row's child views so a recycled row is not searched with findViewById again.
	 */
	public final class Holder {
		public CircularImageView userPic;
		public TextView userName;
		public TextView userDesc;
		public LinearLayout isFollow;
		public CheckBox cb_isInvite;
		public ImageView img_follow;
		public int flag;
	}
	private Context mContext;
	/**
	 * Source selector: 0, 1 or 2 as in getCountForSection; getItem treats any value other than 0
	 * or 1 like 2.
	 */
	public int mFriendType = 0;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
	        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	        .showImageOnFail(R.drawable.user_icon_loading_small)
			.showImageOnLoading(R.drawable.user_icon_loading_small)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
			.cacheOnDisc(true).build();
	protected	CommonAdapterHelper mCommonAdapterHelper;
	private AtFriendListFrom atFriendListFrom = new AtFriendListFrom();
	
	 @SuppressLint("UseSparseArrays")
	 public AtFriendAdapter(Context context,CommonAdapterHelper commonAdapterHelper,int requestType,AtFriendListFrom listFrom) {
		 mContext = context;
		 this.mInflater = LayoutInflater.from(context);
		 this.mCommonAdapterHelper = commonAdapterHelper;
		 this.mFriendType = requestType;
		 this.selected = new ArrayList<String>();
		 this.atFriendListFrom = listFrom;
	 }

	 /**
	  * Ids of the checked friends as strings; select can add the same id twice, and unSelect
	  * removes only one copy, so the row stays checked until every copy is gone.
	  */
	 List<String> selected;
	 public void select(String position){
		 selected.add(position);
	 }
	 
	 public void unSelect(String position){
		 selected.remove(position);
	 }

	@Override
	public Object getItem(int section, int position) {
		Object obj = null;
		 if (mFriendType == 0) {
			 if(section == AtFriendFragment.IS_MATCH){
				 int size = atFriendListFrom.qupaiMatch.size();
				 if ((position >= 0) && (position < size))
					 obj = atFriendListFrom.qupaiMatch.get(position);				 
			 }else{
				 int size = ((ArrayList<Object>) mCommonAdapterHelper.getItemList()).size();
					if ((position >= 0) && (position < size))
						obj = ((ArrayList<Object>) mCommonAdapterHelper.getItemList()).get(position);		 
			 }		
		 }else {
	        if(section == AtFriendFragment.IS_MATCH){
	        	if(mFriendType == 1){
					int size = atFriendListFrom.sinaMatch.size();
					if ((position >= 0) && (position < size))
						obj = atFriendListFrom.sinaMatch.get(position);
	        	}else{
					int size = atFriendListFrom.txMatch.size();
					if ((position >= 0) && (position < size))
						obj = atFriendListFrom.txMatch.get(position);
	        	}
	        	
	        }else{
				 int size = ((ArrayList<Object>) mCommonAdapterHelper.getItemList()).size();
					if ((position >= 0) && (position < size))
						obj = ((ArrayList<Object>) mCommonAdapterHelper.getItemList()).get(position);	      	 
	        }	        
		 }
		return obj;
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		return 2;
	}

	@Override
	public int getCountForSection(int section) {
		int count = 0;
		 // Only this branch checks atFriendListFrom for null, returning 0; a friend type other
		 // than 0, 1 or 2 also gives 0, as does any section other than the two named ones.
		 if (section == AtFriendFragment.IS_MATCH) {
			 if(atFriendListFrom == null){
				 count = 0;
			 }else if (mFriendType == 0) {
				 count = atFriendListFrom.qupaiMatch.size();
			 }else if (mFriendType == 1) {
				 count = atFriendListFrom.sinaMatch.size();
			 }else if (mFriendType == 2) {
				 count = atFriendListFrom.txMatch.size();
			 }
		  }else if (section == AtFriendFragment.IS_MATCHED_NEW) {
			  List<Object> l = (List<Object>) mCommonAdapterHelper.getItemList();
			  count = l.size();
		 }
		 return count;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent,int rawPoistion) {
		 // A fresh row stores its Holder as the tag straight away, so the lookup below works for
		 // both new and recycled rows.
		 if(convertView==null){
			convertView = mInflater.inflate(R.layout.list_item_friends, null);
			Holder holder = new Holder();
			convertView.setTag(holder);
			holder.userPic =(CircularImageView) convertView.findViewById(R.id.follow_userPic);
			holder.userName=(TextView) convertView.findViewById(R.id.follow_username);
			holder.userDesc=(TextView) convertView.findViewById(R.id.userDesc);
			holder.isFollow = (LinearLayout) convertView.findViewById(R.id.follow_layout);
			holder.img_follow = (ImageView)convertView.findViewById(R.id.img_follow);
			holder.cb_isInvite=(CheckBox) convertView.findViewById(R.id.cb_isInvite);
		 }
		 Holder holder = (Holder) convertView.getTag();
		if(mFriendType == 0){
			SimpleUserForm ff;
			if(section == AtFriendFragment.IS_MATCH){
				ff = (SimpleUserForm) getItem(AtFriendFragment.IS_MATCH,position);
			}else{
				ff = (SimpleUserForm) getItem(AtFriendFragment.IS_MATCHED_NEW,position);
			}
			if(ff != null){
				String name = ff.getNickName();
				// An empty or null nickname shows a fixed placeholder name instead of a blank
				// field.
				if(TextUtils.isEmpty(name)){
					holder.userName.setText("匿名");
				}else{
					holder.userName.setText(name);
				}
				String iconurl = ff.getAvatar();
				if (!TextUtils.isEmpty(iconurl))
					this.mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userPic), this.mOptionsUserIcon);
				else {
					this.mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
					holder.userPic.setImageResource(R.drawable.user_icon_loading_small);
				}			
				// The description, follow icon and follow layout are hidden; only the name, avatar
				// and checkbox show in this picker.
				holder.userDesc.setVisibility(View.GONE);
				holder.img_follow.setVisibility(View.GONE);
				holder.isFollow.setVisibility(View.GONE);
				holder.userDesc.setText(ff.getSignature());
				holder.cb_isInvite.setVisibility(View.VISIBLE);
				String uid = String.valueOf(ff.getUid());
				// The checkbox tag holds the same string id that selected is matched against, so
				// the check state is set again on each bind and a recycled row cannot keep an old
				// one.
				holder.cb_isInvite.setTag(uid);
				if (selected.contains(uid))
					holder.cb_isInvite.setChecked(true);
				else{
					holder.cb_isInvite.setChecked(false);
				}
			}
		}else{
			// Non-zero friend types bind OpenFriend rows, keyed by open user id rather than the
			// numeric uid.
			OpenFriend of;
			if(section == AtFriendFragment.IS_MATCH){
				of = (OpenFriend) getItem(AtFriendFragment.IS_MATCH,position);
				holder.cb_isInvite.setTag(of.getOpenUserId());
			}else{
				of = (OpenFriend) getItem(AtFriendFragment.IS_MATCHED_NEW,position);
			}
			if(of != null){
				String name = of.getOpenNickName();
				if(TextUtils.isEmpty(name)){
					holder.userName.setText("匿名");
				}else{
					holder.userName.setText(name);
				}
				String iconurl = of.getAvatarUrl();
				if (!TextUtils.isEmpty(iconurl))
					this.mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userPic), this.mOptionsUserIcon);
				else {
					this.mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
					holder.userPic.setImageResource(R.drawable.user_icon_loading_small);
				}			
				holder.userDesc.setVisibility(View.GONE);
				holder.img_follow.setVisibility(View.GONE);
				holder.isFollow.setVisibility(View.GONE);
				holder.cb_isInvite.setVisibility(View.VISIBLE);
				holder.cb_isInvite.setTag(of.getOpenUserId());
				if (selected.contains(of.getOpenUserId()))
					holder.cb_isInvite.setChecked(true);
				else{
					holder.cb_isInvite.setChecked(false);
				}
			}
		}	
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// Headers are recycled as LinearLayouts; only the text changes, to a fixed title for
		// section 0 and another title for every other section.
		LinearLayout layout = null;
		  if (convertView == null) {
		      LayoutInflater inflater = (LayoutInflater) parent.getContext()
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		      layout = (LinearLayout) inflater.inflate(R.layout.list_header_item, null);
		    } else {
		      layout = (LinearLayout) convertView;
		    }
		  if(section == 0){
		      TextView textView = (TextView) layout.findViewById(R.id.textItem);
		      textView.setText("最近@的人");
		  }else{
			  TextView textView = (TextView) layout.findViewById(R.id.textItem);
		      textView.setText("好友列表");
		  }
		 
	    return layout;
	}
}
