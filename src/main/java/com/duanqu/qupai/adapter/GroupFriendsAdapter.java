/*
 * Lists a user's contacts in two sections, read from the OpenFriendListFrom that the
 * CommonAdapterHelper returns. Section 0 holds users already matched (SystemRmdUserForm) with a
 * follow button; section 1 holds unmatched contacts (OpenFriend) with an invite checkbox. A follow
 * click starts a UserFollowLoader; on a 200 result the user is removed from the match list and the
 * list is refreshed. Checkbox states live in the isSelected map keyed by position, set through
 * select and selectAll and read back when section 1 rows are drawn. When mFriendType is 3, section
 * 1 rows show an invite text instead of the checkbox.
 */
package com.duanqu.qupai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.bean.OpenFriendListFrom;
import com.duanqu.qupai.bean.SystemRmdUserForm;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.UserFollowLoader;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.ui.adapter.SectionedBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupFriendsAdapter extends SectionedBaseAdapter implements DataLoader.LoadListenner{

	public Context mContext;
	public LayoutInflater mInflater;
	protected CommonAdapterHelper mCommonAdapterHelper;
	public int mFriendType = 0;
	public Boolean mIsMatch = false;
	public ArrayList<OpenFriend> mFriendsList = new  ArrayList<OpenFriend>();
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Avatars stretch to fill the view, show the small loading icon while loading and on failure,
	 * use 2-byte RGB_565 pixels and are cached in memory and on disc.
	 */
	private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) .showImageOnFail(R.drawable.user_icon_loading_small)
			.showImageOnLoading(R.drawable.user_icon_loading_small).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();
	private final static int IS_MATCH=0;
	private final static int IS_MATCHED_NEW=1;
	private final static int UNFOLLOW=0;
	private DataLoader mLoader;
	private HashMap<Integer, Boolean> isSelected = null;
	
	@SuppressLint("UseSparseArrays")
	public GroupFriendsAdapter(Context context,CommonAdapterHelper mCommonAdapterHelper,int FRIEND_TYPE,boolean isMatch) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mCommonAdapterHelper = mCommonAdapterHelper;
		this.mFriendType = FRIEND_TYPE;
		this.mIsMatch = isMatch;
		isSelected = new HashMap<Integer, Boolean>();
		// selectAll runs after isSelected is created, because select writes into that map. It
		// fills false for positions 0 to getCount()-1 as counted at construction.
		selectAll(false);
	}
	

    /**
     * 全选或全不选
     *
     * @param boo 是否选中
     */
  public void selectAll(boolean boo) {
	  // The count is read once, so rows added later get no entry until selected. A missing entry
	  // is read as unchecked.
	  int count = getCount();
	  for (int i = 0; i < count; i++) {
		  select(i, boo);
	  }
  }

  public HashMap<Integer, Boolean> getSelect(){
  	// The live map is returned, so callers see and can change the adapter's checkbox state.
  	return isSelected;
  }
  public void select(int position, Boolean isChecked) {
      isSelected.put(position, isChecked);
  }
  
	@Override
	public Object getItem(int section, int position) {
		// Any section other than 0 and 1 returns the position boxed as an Integer.
		Object object  = position;
		if (section == 0) {
			OpenFriendListFrom mOb = (OpenFriendListFrom) mCommonAdapterHelper.getItemList();
			List<SystemRmdUserForm> items = mOb.getMatch();
			// If the match list is null, the Integer 0 is returned instead of a user.
			object = items == null ? 0 : items.get(position);
		}else if(section == 1){
			OpenFriendListFrom mOb = (OpenFriendListFrom) mCommonAdapterHelper.getItemList();
			List<OpenFriend> items = mOb.getNoMatch();
			Log.e("getCountForSection", items.size()+"");
			Log.e("getCountForSection", String.valueOf(items.get(position)));
			object = items.get(position);
		}
		return object;
	}

	@Override
	public long getItemId(int section, int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public int getSectionCount() {
		// The section count is fixed at 2 even when one list is empty; that section then has 0
		// rows.
		return 2;
	}

	@Override
	public int getCountForSection(int section) {
		int count = 0;
		if (section == 0) {
			OpenFriendListFrom mOb = (OpenFriendListFrom) mCommonAdapterHelper.getItemList();
			List<SystemRmdUserForm> items = mOb.getMatch();
			
			// A null list counts as 0 rows, so getItem is never asked for that section.
			count = items == null ? 0 : items.size();
		}else if(section == 1){
			OpenFriendListFrom mOb = (OpenFriendListFrom) mCommonAdapterHelper.getItemList();
			List<OpenFriend> items = mOb.getNoMatch();
			count = items == null ? 0 : items.size();
		}
		return count;
	}
	
	@Override
	public View getItemView(int section, final int position, View convertView,
			ViewGroup parent,int flag_position) {
		// Views are found and stored in the Holder only when a row is newly inflated; a recycled
		// convertView reuses its Holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_friends, null);
			final Holder holder = new Holder();
			convertView.setTag(holder);
			holder.userPic =(CircularImageView) convertView.findViewById(R.id.follow_userPic);
			holder.userName = (TextView) convertView.findViewById(R.id.follow_username);
			holder.userDesc =  (TextView) convertView.findViewById(R.id.userDesc);
			holder.follow_layout = (LinearLayout) convertView.findViewById(R.id.follow_layout);
			holder.follow_img = (ImageView) convertView.findViewById(R.id.follow_img);
			holder.tv_follow = (TextView) convertView.findViewById(R.id.tv_follow);
			holder.img_follow = (ImageView) convertView.findViewById(R.id.img_follow);
			holder.cb_isInvite = (CheckBox) convertView.findViewById(R.id.cb_isInvite);
			holder.tv_invite_contact = (TextView) convertView.findViewById(R.id.tv_invite_contact);
		}
		Holder holder = (Holder) convertView.getTag();
		if (section == IS_MATCH) {
			final SystemRmdUserForm srufForm = (SystemRmdUserForm) getItem(IS_MATCH, position);
			final String uid = String.valueOf(srufForm.getUid());
			String name =srufForm.getNickName();
			String iconurl= srufForm.getAvatarUrl();
			String userdesc = srufForm.getSignature();
			if (TextUtils.isEmpty(name)) {
				holder.userName.setText("匿名");
			} else {
				holder.userName.setText(name);
			}
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userPic), mOptionsUserIcon);
			}else{
				// The pending load for this recycled view is cancelled first, so an image still
				// loading for an earlier row cannot replace the placeholder afterward.
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
				holder.userPic.setImageResource(R.drawable.user_icon_loading_small);
			}
			holder.userDesc.setText(userdesc);
			holder.userDesc.setVisibility(View.VISIBLE);
			holder.cb_isInvite.setVisibility(View.GONE);
			holder.img_follow.setVisibility(View.GONE);
			// Every matched row is painted in the not-yet-followed look with no toast. Passing
			// isfollow 1 selects the tab_color text.
			follow(holder,1,R.drawable.follow_bg_selector,View.VISIBLE,R.drawable.personal_follow_btn_selector,mContext.getResources().getString(R.string.follow_tv),0);
			// Both branches show the follow button; type 3 also hides the invite text.
			if (mFriendType == 3) {
				holder.tv_invite_contact.setVisibility(View.GONE);
				holder.follow_layout.setVisibility(View.VISIBLE);
			}else{
				holder.follow_layout.setVisibility(View.VISIBLE);
			}
			holder.follow_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request is sent with UNFOLLOW, which is 0, as the current follow state.
					mLoader = new UserFollowLoader(QupaiApplication.getTokenManager(mContext), UNFOLLOW, String.valueOf(uid));
					mLoader.init(new DataLoader.LoadListenner() {
						@Override
						public void onLoadStart(int operation) {
						}
						@Override
						public void onLoadError(Object data, int errorCode, int retry_time) {}
						@Override
						public void onLoadEnd(Object data, Object pageInfo, int operation) {
							Integer result = (Integer) data;
							Integer isfollow = (Integer) pageInfo;
							// data holds the result code and pageInfo the state sent, so a failure
							// toast still depends on that state.
							if (result == 200) {
								OpenFriendListFrom mOb = (OpenFriendListFrom) mCommonAdapterHelper.getItemList();
								ArrayList<SystemRmdUserForm> items = (ArrayList<SystemRmdUserForm>) mOb.getMatch();
								// On success the user bound to this row leaves section 0. getMatch
								// must return an ArrayList for the cast.
								items.remove(srufForm);
								notifyDataSetChanged();
								ToastUtil.showToast(mContext, R.string.follow_success);
							} else {
								// Code 10005 shows the blacklist toast; any other failure shows
								// the follow or unfollow failure toast.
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
					}, null, null);
					mLoader.reload();
				}
			});
		}else if(section == IS_MATCHED_NEW){
			OpenFriend suf = (OpenFriend) getItem(IS_MATCHED_NEW, position);
			String name =suf.getOpenNickName();
			if (TextUtils.isEmpty(name)) {
				holder.userName.setText("匿名");
			} else {
				holder.userName.setText(name);
			}
			String iconurl= suf.getAvatarUrl();
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userPic), mOptionsUserIcon);
			}else{
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
				holder.userPic.setImageResource(R.drawable.user_icon_loading_small);
			}
			// Section 1 rows hide the description and follow button and show the checkbox instead.
			holder.userDesc.setVisibility(View.GONE);
			holder.img_follow.setVisibility(View.GONE);
			holder.follow_layout.setVisibility(View.GONE);
			holder.cb_isInvite.setVisibility(View.VISIBLE);
			// The checkbox state is read at key position + 1, so the row at section position 2
			// shows the value stored under key 3. A missing key means unchecked.
			Boolean boo = isSelected.get(position + 1);
            if (boo == null) {
            	boo = false;
            }
              
            // Only the row's direct children are searched, and only the first CheckBox found is
            // set.
            if (convertView instanceof ViewGroup) {  
            	ViewGroup viewGroup = (ViewGroup) convertView;  
                for (int i = 0; i < viewGroup.getChildCount(); i++) {  
                	View mView = viewGroup.getChildAt(i);
                	if (mView instanceof CheckBox) {
                		((CheckBox) mView).setChecked(boo);
						break;
					}
                }  
            }  
			
			// Type 3 replaces the checkbox with the invite text.
			if (mFriendType == 3) {
				holder.tv_invite_contact.setVisibility(View.VISIBLE);
				holder.cb_isInvite.setVisibility(View.GONE);

			}
		}
		return convertView;
	}

	/**
	 * With a source of 1 only visibility changes; otherwise the icon image is also replaced.
	 * isfollow 0 selects gray text and anything else tab_color. A toast of 0 shows no toast.
	 */
	private void follow(Holder holder,int isfollow,int follow_layout_bg_res,int follow_img_visibility,int follow_img_src_res,String tv_follow_txt,int toast){
		holder.follow_layout.setBackgroundResource(follow_layout_bg_res);
        if(follow_img_src_res == 1){
        	holder.follow_img.setVisibility(follow_img_visibility);
		}else{
			holder.follow_img.setVisibility(follow_img_visibility);
			holder.follow_img.setImageResource(follow_img_src_res);
		}
		holder.tv_follow.setText(tv_follow_txt);
		if(isfollow == 0){
			holder.tv_follow.setTextColor(mContext.getResources().getColor(R.color.follow_on_text_gray_selector));
		}else{
			holder.tv_follow.setTextColor(mContext.getResources().getColor(R.color.tab_color));
		}
		if (toast != 0) {
			ToastUtil.showToast(mContext, toast);
		}
	}
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		// A recycled header is reused as is; a new one is inflated from the list parent's context.
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(R.layout.list_header_item,null);
		} else {
			layout = (LinearLayout) convertView;
		}
		// Section 0 gets the joined header text; every other section gets the invite header text.
		if (section == 0) {
			((TextView) layout.findViewById(R.id.textItem)).setText("已加入趣拍");
		}else{
			((TextView) layout.findViewById(R.id.textItem)).setText("邀请加入趣拍");
		}
		return layout;
	}
	
	/**
	 * Caches the row's child views once per inflated row, so recycled rows skip repeated lookups.
	 */
	public final class Holder {
		public CircularImageView userPic;
		public TextView userName,userDesc;
		public LinearLayout follow_layout;
		public ImageView follow_img;
		public TextView tv_follow;
		public ImageView img_follow;
		public int flag;
		public CheckBox cb_isInvite;
		public TextView tv_invite_contact;
	}

	@Override
	public void onLoadStart(int operation) {
		
	}
	
	@Override
	public void onLoadEnd(Object data, Object pageInfo, int operation) {
		notifyDataSetChanged();
	}
	
	@Override
	public void onLoadError(Object data, int errorCode, int retry_time) {
		
	}

}
