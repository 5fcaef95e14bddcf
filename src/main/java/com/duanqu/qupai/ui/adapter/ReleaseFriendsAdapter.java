/*
 * Feeds a pinned-header list with two sections of users that can be picked by checkbox. Section 0
 * shows the static qupaiMatch list and section 1 shows the CommonAdapterHelper's list.
 * notifyDataSetChanged sorts the helper's list, rebuilds the section indexer and re-attaches the
 * adapter to the list view's scroller before the base refresh. Picked users are kept as uid
 * strings in selected, and getItemView checks each row's box from that list. Counting branches on
 * this class's own section constants 0 and 1, while getItem and getItemView branch on
 * AtFriendsFragment's constants.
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

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.ui.friend.AtFriendsFragment;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.ContactItemComparator;
import com.duanqu.qupai.widget.ContactsSectionIndexer;
import com.duanqu.qupai.widget.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReleaseFriendsAdapter extends SectionedBaseAdapter {

	/**
	 * Section indexes used by getCountForSection: 0 for qupaiMatch, 1 for the helper's list.
	 */
	private static int IS_MATCH = 0;
	private static int IS_MATCHED_NEW=1;
	private static int UNFOLLOW = 0;
	private ContactsSectionIndexer indexer = null;
	/**
	 * Static and public, and replaced by each constructor call, so every instance reads the most
	 * recently passed list.
	 */
	public static List<Object> qupaiMatch = new ArrayList<Object>();
	public Context mContext;
	public LayoutInflater mInflater;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	protected CommonAdapterHelper mCommonAdapterHelper;
	/**
	 * Avatar options cached in memory and on disk, with im_avatar_blank as every placeholder.
	 */
	public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.im_avatar_blank)
			.showImageOnFail(R.drawable.im_avatar_blank)
			.showImageOnLoading(R.drawable.im_avatar_blank)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	private DataLoader mLoader;
	public final class Holder {
		public CircularImageView userPic;
		public TextView userName;
		public TextView userDesc;
		public ImageView img_follow;
		public int flag;
		public CheckBox cb_isInvite;
		public TextView tv_invite_contact;
	}
	/**
	 * Selected uids as strings. select does not check for duplicates, and List.remove in unSelect
	 * drops one occurrence per call.
	 */
	List<String> selected;
	@SuppressLint("UseSparseArrays")
	public ReleaseFriendsAdapter(Context context,CommonAdapterHelper commonAdapterHelper,List<Object> qupaiMatch,PinnedHeaderListView listview) {
		mContext = context;
		mListView = listview;
		mInflater = LayoutInflater.from(context);
		mCommonAdapterHelper = commonAdapterHelper ;
		ReleaseFriendsAdapter.qupaiMatch = qupaiMatch;
		selected = new ArrayList<String>();
	}
	@Override
	public void notifyDataSetChanged() {
		// The helper's list is sorted in place, so getItem positions follow the comparator's order
		// after each refresh.
		List<ContactItemInterface> items =(List) mCommonAdapterHelper.getItemList();
		// 对数据排序
		Collections.sort(items, new ContactItemComparator() );
		setIndexer(new ContactsSectionIndexer(items));
		// Re-attaching the adapter lets the scroller pick up the new indexer.
		mListView.getScroller().setAdapter(this);
		super.notifyDataSetChanged();
		
	}
	public void select(String uid){
		selected.add(uid);
	}
	public void unSelect(String uid){
		selected.remove(uid);
	}
	
	public void unSelectAll(){
		selected.clear();
	}
	@Override
	public Object getItem(int section, int position) {
		Object o = null;
		if(section == AtFriendsFragment.IS_MATCH){
			o = qupaiMatch.get(position);
		}else{
			List list = (List) mCommonAdapterHelper.getItemList();
			// Position -1 yields null, and getItemView then leaves the row's contents unchanged.
			if (position == -1) {
				o = null;
			} else {
				o = list.get(position);
			}
		}
		return o;
	}

	@Override
	public long getItemId(int section, int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public int getSectionCount() {
		List list = (List) mCommonAdapterHelper.getItemList();
		// Both sections exist when either the helper's list or qupaiMatch is non-empty.
		return (list.size()>0 || qupaiMatch.size()>0)?2:0;
	}

	@Override
	public int getCountForSection(int section) {
		int count = 0;
		// Any section other than 0 or 1 has no rows.
		if (section == IS_MATCH) {
			count = qupaiMatch.size();
		}else if(section == IS_MATCHED_NEW){
			List list = (List) mCommonAdapterHelper.getItemList();
			count = list.size();
		}
		return count;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		// A row is inflated only when nothing can be recycled. The holder travels in the view's
		// tag.
		if (convertView == null) {
			
			convertView = FontUtil.applyFontByInflate(mContext, R.layout.release_invite_friends_listitem, null, false);
			
			Holder holder = new Holder();
			convertView.setTag(holder);
			holder.userPic = (CircularImageView) convertView.findViewById(R.id.invite_friend_user_pic);
			holder.userName = (TextView) convertView.findViewById(R.id.invite_friends_user_name);
			holder.userDesc = (TextView) convertView.findViewById(R.id.invite_friends_user_desc);
			holder.img_follow = (ImageView) convertView.findViewById(R.id.img_follow);	
			holder.cb_isInvite = (CheckBox) convertView.findViewById(R.id.cb_invite_friends);
			holder.tv_invite_contact =(TextView) convertView.findViewById(R.id.tv_invite_contact);
		}
		SimpleUserForm item;
		
		Holder holder = (Holder) convertView.getTag();
		if (section == AtFriendsFragment.IS_MATCH) {
			item =(SimpleUserForm) getItem(
					AtFriendsFragment.IS_MATCH, position);
			holder.cb_isInvite.setTag(item.getUid());
		}else{
			item=(SimpleUserForm) getItem(AtFriendsFragment.IS_MATCHED_NEW, position);
		}
		if (item != null) {
			String name = item.getNickName();
			// An empty nickname shows a fixed anonymous label.
			if (TextUtils.isEmpty(name)) {
				holder.userName.setText("匿名");
			} else {
				holder.userName.setText(name);
			}
			String iconurl = item.getAvatar();
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader
						.displayImage(
								iconurl
								,new CircularImageViewAware(holder.userPic) ,mOptionsUserIcon);
			} else {
				// Cancelling the pending load keeps a recycled row from later showing the previous
				// user's avatar.
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
				holder.userPic.setImageResource(R.drawable.im_avatar_blank);
			}	
			
		
				// The description and follow icon are always hidden. The signature is still set on
				// the hidden description.
				holder.userDesc.setVisibility(View.GONE);
				holder.img_follow.setVisibility(View.GONE);
			holder.userDesc.setText(item.getSignature());
			holder.cb_isInvite.setVisibility(View.VISIBLE);
			String uid = String.valueOf(item.getUid());
			// The checkbox tag holds the uid as a string, the same form kept in selected.
			holder.cb_isInvite.setTag(uid);
			
			// The checked state is reset on every bind because rows are recycled.
			if(selected.contains(uid)){
				holder.cb_isInvite.setChecked(true);
			}else{
				holder.cb_isInvite.setChecked(false);
			}

		}
		return convertView;
	}
	/**
	 * 对于不同的section设置不同的headerView
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		LinearLayout layout = null;
		// Section 0 gets the invite header with its title left as inflated. Every other section
		// gets the friends header titled with the recommended string.
		if(section==0){
			 layout = (LinearLayout) FontUtil.applyFontByInflate(mContext, R.layout.release_invite_friends_header,
					null, false);
		}else{
			 layout = (LinearLayout) FontUtil.applyFontByInflate(mContext, R.layout.release_friends_header,
					null, false);
		}
		TextView textView =null;
		if (section != 0) {
			textView = (TextView) layout.findViewById(R.id.list_header_title);
			textView.setText(mContext.getResources()
					.getText(R.string.atfriends_qupai_recommended));
		}
		return layout;
	}

	/**
	 * The indexer is rebuilt by notifyDataSetChanged, so it is null until that first runs.
	 */
	public ContactsSectionIndexer getIndexer() {
		return indexer;
	}

	public void setIndexer(ContactsSectionIndexer indexer) {
		this.indexer = indexer;
	}
	PinnedHeaderListView mListView;
	
	
}
