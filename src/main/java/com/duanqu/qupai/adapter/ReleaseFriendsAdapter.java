/*
 * Backs a pinned-header list with two sections: section 0 lists entries from the static qupaiMatch
 * list and section 1 lists the items held by the CommonAdapterHelper. Each row shows a nickname,
 * an avatar and a checkbox. The checkbox state is rebuilt on every bind from the uid strings
 * recorded through select, unSelect and unSelectAll. Each refresh first sorts the helper's list,
 * rebuilds the section indexer and reattaches the list's scroller before the base refresh runs. A
 * DataLoader completion (onLoadEnd) also starts that refresh.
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
import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.fragment.AtFriendFragment;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.ContactItemComparator;
import com.duanqu.qupai.widget.ContactsSectionIndexer;
import com.duanqu.qupai.widget.PinnedHeaderListView;
import com.duanqu.qupai.ui.adapter.SectionedBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ReleaseFriendsAdapter extends SectionedBaseAdapter implements
DataLoader.LoadListenner {
	
	public Context mContext;
	private ContactsSectionIndexer indexer = null;
	public LayoutInflater mInflater;
	/**
	 * Holds the uid strings of checked rows. Duplicates are allowed, so a uid selected twice stays
	 * checked after one unSelect, because remove drops only the first match.
	 */
	List<String> selected;
	protected CommonAdapterHelper mCommonAdapterHelper;
	/**
	 * Static, so every instance shares one list, and each constructor call replaces it for all of
	 * them.
	 */
	public static List<Object> qupaiMatch = new ArrayList<Object>();
	/**
	 * getCountForSection reads these numbers as section 0 for qupaiMatch and section 1 for the
	 * helper's list.
	 */
	private static  int IS_MATCH = 0;
	private static  int IS_MATCHED_NEW = 1;

	public ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Shows the small loading icon while loading, for an empty URI and on failure, caching in
	 * memory and on disc with 16-bit RGB_565 bitmaps.
	 */
	public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.user_icon_loading_small)
			.showImageOnFail(R.drawable.user_icon_loading_small)
			.showImageOnLoading(R.drawable.user_icon_loading_small)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private DataLoader mLoader;
	PinnedHeaderListView mListView;
	
	private static int UNFOLLOW = 0;

	public ReleaseFriendsAdapter(Context context,
			CommonAdapterHelper mCommonGroupAdapterHelper,
			List<Object> qupaiMatch,PinnedHeaderListView listview) {
		this.mContext = context;
		this.mListView = listview;
		this.mInflater = LayoutInflater.from(context); 
		this.mCommonAdapterHelper = mCommonGroupAdapterHelper;
		ReleaseFriendsAdapter.qupaiMatch = qupaiMatch;
		selected = new ArrayList<String>();
	}

	/**
	 * The order matters: the helper's list is sorted in place first, so the indexer is built from
	 * sorted items, and the scroller is rebound before the base adapter tells the views to redraw.
	 */
	public void notifyDataSetChanged() {
		List<ContactItemInterface> _items = (List) mCommonAdapterHelper.getItemList();
		Collections.sort(_items, new ContactItemComparator());
		setIndexer(new ContactsSectionIndexer(_items));
		mListView.getScroller().setAdapter(this);
		super.notifyDataSetChanged();
	}
	
	public final class Holder
	{
		public TextView userName;
		public TextView userDesc;
		public CircularImageView userPic;
		public ImageView img_follow;
		public TextView tv_invite_contact;
		public CheckBox cb_isInvite;
		public int flag;
	}

	public void select(String position) {
		selected.add(position);
	}

	public void unSelect(String position) {
		selected.remove(position);
	}

	public void unSelectAll() {
		selected.clear();
	}

	@Override
	public Object getItem(int section, int position) {
		Object object ;
		// Other sections index the helper's list, where position -1 yields null instead of an
		// exception.
		if(section == AtFriendFragment.IS_MATCH){
			 object = qupaiMatch.get(position);
		}else {
			List<Object> objects = (List) mCommonAdapterHelper.getItemList();
			object = position==-1? null:objects.get(position);
		}
		
		return object;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		List<Object> objects = (List) mCommonAdapterHelper.getItemList();
		// Both sections exist when either the helper's list or qupaiMatch is non-empty.
		return (objects.size()>0 || qupaiMatch.size()>0) ? 2 : 0;
	}

	@Override
	public int getCountForSection(int section) {
		int length = 0;
		// Any section other than these two counts as empty.
		if(section == IS_MATCH){
			length = qupaiMatch.size();
		}else if(section == IS_MATCHED_NEW){
			List<Object> objects = (List) mCommonAdapterHelper.getItemList();
			length = objects.size();
		}
		return length;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent, int rawPosition) {
		Holder holder = null;
		// Child views are looked up once per inflated row and cached in the Holder tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.list_item_friends_release,
					null);
			holder = new Holder();
			convertView.setTag(holder);
			holder.userPic = ((CircularImageView) convertView.findViewById(R.id.follow_userPic));// 头像
			holder.userName = ((TextView) convertView.findViewById(R.id.follow_username));// 名称
			holder.userDesc = ((TextView) convertView.findViewById(R.id.userDesc));// 描述
			holder.img_follow = ((ImageView) convertView.findViewById(R.id.img_follow));// 关注
			holder.cb_isInvite = (CheckBox) convertView.findViewById(R.id.cb_isInvite);
			holder.tv_invite_contact = (TextView) convertView.findViewById(R.id.tv_invite_contact);//发送邀请
		}
		holder = (Holder) convertView.getTag();
		SimpleUserForm item;
		if (section == AtFriendFragment.IS_MATCH) {
			item = (SimpleUserForm) getItem(AtFriendFragment.IS_MATCH,position);
			// This tag is overwritten below by the String form of the same uid whenever the item
			// is non-null.
			holder.cb_isInvite.setTag(item.getUid());
		}else {
			item = (SimpleUserForm) getItem(AtFriendFragment.IS_MATCHED_NEW,position);
		}
		// A null item leaves whatever a recycled row last displayed.
		if (item != null) {
			String nickeName = item.getNickName();
			if (TextUtils.isEmpty(nickeName)) {
				holder.userName.setText("匿名");
			}else {
				holder.userName.setText(nickeName);
			}
			String iconurl = item.getAvatar();
			// With no avatar, the pending load for this recycled view is cancelled so an earlier
			// request cannot replace the placeholder set next.
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader.displayImage(
						iconurl, new CircularImageViewAware(
								holder.userPic),
						mOptionsUserIcon);
			}else {
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
				holder.userPic
				.setImageResource(R.drawable.user_icon_loading_small);
			}
			// The signature is still written to userDesc, but the view stays hidden.
			holder.userDesc.setVisibility(View.GONE);
			holder.img_follow.setVisibility(View.GONE);
			holder.userDesc.setText(item.getSignature());
			holder.cb_isInvite.setVisibility(View.VISIBLE);
			String uid= String.valueOf(item.getUid());
			holder.cb_isInvite.setTag(uid);
			// Checked state is set on every bind because recycled checkboxes keep their previous
			// state.
			if (selected.contains(uid)) {
				holder.cb_isInvite.setChecked(true);
			} else {
				holder.cb_isInvite.setChecked(false);
			}
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		View view = null;
		LinearLayout layout = null;
		// A new header is inflated on each call and convertView is ignored. Section 0 gets the
		// empty header layout, and any other section gets the titled one.
		if (section == 0) {
			layout = (LinearLayout) ((LayoutInflater) parent
					.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.list_header_item_empty, null);
		} else {
			layout = (LinearLayout) ((LayoutInflater) parent
					.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.list_header_item, null);
		}
		if (section != 0) {
			TextView textView = (TextView) layout
					.findViewById(R.id.textItem);
			textView.setText(mContext.getResources().getText(
					R.string.release_qupai_friends));
		}
		view = layout;
		return view;
	}

	@Override
	public void onLoadEnd(Object data, Object pageinfo, int operation) {
		notifyDataSetChanged();
	}

	@Override
	public void onLoadError(Object data, int type, int eventid) {
	}

	@Override
	public void onLoadStart(int operation) {
	}
	
	/**
	 * Stays null until the first notifyDataSetChanged sets it.
	 */
	public ContactsSectionIndexer getIndexer() {
		return indexer;
	}

	public void setIndexer(ContactsSectionIndexer indexer) {
		this.indexer = indexer;
	}

}
