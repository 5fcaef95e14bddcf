/*
 * Feeds a sectioned friend list with one section per index letter; each row shows a name or memo,
 * an avatar, a friend count and the friend's sex. Before the list asks for rows, the caller must
 * supply four linked structures: the section string, the matching array of letters, the per-letter
 * member map and the start-position list used for index jumps. Both the string and the array carry
 * one leading entry before the first real section, so section n is read at index n + 1, and a '{'
 * entry is shown as '#'. Tapping a row's friend-count area opens FriendsFriendsActivity for that
 * friend.
 */
package com.duanqu.qupai.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.adapter.SectionedBaseAdapter;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

/**
 * 
 * 已关注好友列表
 */
public class 	FriendAdapter extends SectionedBaseAdapter implements SectionIndexer {
	private Context mContext;

	public ImageLoader mImageLoader = ImageLoader.getInstance(); // 内存与文件双缓存类

	/**
	 * Intent extra key under which the chosen display name, memo or nickname, is sent when the
	 * friend-count area is tapped.
	 */
	private static final String USER_FRIENDS_NAME_TXT = "user_friends_friends_username";
	/**
	 * 发送给好友的好友列表的uid字段名
	 */
	private static final String USER_FRIENDS_UID_TXT = "user_friends_friends_uid";

	/**
	 * 用户头像
	 */
	private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageOnFail(R.drawable.friend_avatar_load_failed).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
	
	/**
	 * 数据列表中，索引标题和列表标示列偏移量
	 */
	private int LIST_HEAD_COUNT = 5;

	/**
	 * 标题字符串
	 */
	private String mSections;

	/**
	 * 标题数组
	 */
	private String[] mSectionsArray;

	/**
	 * 索引元素的起始结束位置
	 */
	private List<Integer> mSectionPoi;


	/**
	 * 每组成员
	 */
	private Map<String, List<ContactItemInterface>> mSectionMap;

	public LayoutInflater mInflater;

	public FriendAdapter(Context context) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置标题字符串
	 * 
	 * @param section
	 */
	public void setSection(String section) {
		this.mSections = section;
	}

	/**
	 * 列表标示开始结束 索引
	 * 
	 * @param section
	 */
	public void setSectionPoi(List<Integer> section) {
		this.mSectionPoi = section;
	}

	/**
	 * 标题数组
	 * 
	 * @param section
	 */
	public void setSectionArray(String[] section) {
		this.mSectionsArray = section;
	}

	/**
	 * 每组成员的map
	 * 
	 * @param section
	 */
	public void setSectionMap(Map<String, List<ContactItemInterface>> section) {
		this.mSectionMap = section;
	}

	/**
	 * 根据索引标示取各个组字符串
	 * 
	 * @param position
	 */
	private String getSectionOfPosition(int position) {
		if (mSectionsArray == null) {
			return null;
		}
		// Skips the leading entry, so section 0 reads index 1. The array must therefore hold at
		// least section + 2 entries.
		return (mSectionsArray[position + 1].equals("{") ? "#" : mSectionsArray[position + 1]);
	}

	@Override
	public Object getItem(int section, int position) {
		if (mSectionMap == null) {
			return null;
		}
		String mLetter = getSectionOfPosition(section);
		// Every letter in the array needs a list in the map, because that list is read here
		// without a null check.
		int count = mSectionMap.get(mLetter).size();
		// An out-of-range position yields null. getItemView then skips binding and leaves the
		// row's views as they were.
		if (position < 0 || position >= count)
			return null;
		return mSectionMap.get(mLetter).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		if (mSections == null) {
			return 0;
		}
		// The leading character is not a section, so a 27-character string gives 26 sections.
		return mSections.length() - 1;
	}

	@Override
	public int getCountForSection(int section) {
		if (mSectionMap == null) {
			return 0;
		}
		String mLetter = getSectionOfPosition(section);
		return mSectionMap.get(mLetter).size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {

		Holder mHolder = null;
		// Rows are inflated once and reused, and the Holder tag saves repeated findViewById calls.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = FontUtil.applyFontByInflate(mContext, 2130903182, parent, false);
			mHolder.userNameRemark = (EmojiconTextView) convertView.findViewById(R.id.user_name_remark);
			mHolder.userFriendsNum = (TextView) convertView.findViewById(R.id.friends_num);
			mHolder.friendsNumSex = (TextView) convertView.findViewById(R.id.friends_num_sex);
			mHolder.userFriendsLayout = (LinearLayout) convertView.findViewById(R.id.user_friends_data_click);
			mHolder.userPic = (CircularImageView) convertView.findViewById(R.id.user_pic);
			mHolder.userGender = (ImageView) convertView.findViewById(R.id.user_name_remark_s_icon);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		// 显示备注或昵称
		final SubscriberForm sbf = (SubscriberForm) getItem(section, position);
		if (sbf != null) {
			// A non-empty memo wins over the nickname. The same rule picks the name sent to
			// FriendsFriendsActivity in the click handler below.
			if (!TextUtils.isEmpty(sbf.getMemo())) {
				mHolder.userNameRemark.setText(sbf.getMemo().toString());
			} else {
				mHolder.userNameRemark.setText(sbf.getNickName().toString());
			}

			// 加载头像
			String iconurl = sbf.getAvatar();
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader.displayImage(iconurl, new CircularImageViewAware(mHolder.userPic), mOptionsUserIcon);
			} else {
				// With no avatar URL, any pending load for this reused view is cancelled first, so
				// a late image cannot replace the default avatar.
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(mHolder.userPic));
				mHolder.userPic.setImageResource(R.drawable.friend_avatar_default);
			}
			// 关注数字显示
			if (sbf.getFriendNum()>0) {
				// Counts above 99 show the focus_friends_99 string instead of the number. For
				// example, 150 shows that string and 42 shows "42".
				if (sbf.getFriendNum() > 99) {
					mHolder.userFriendsNum.setText(R.string.focus_friends_99);
				} else {
					mHolder.userFriendsNum.setText(String.valueOf(sbf.getFriendNum()));
				}
				mHolder.userFriendsLayout.setVisibility(View.VISIBLE);
			}
			else {
				mHolder.userFriendsNum.setText("0");
				// With no friends the count area is hidden, so its click listener cannot be
				// reached.
				mHolder.userFriendsLayout.setVisibility(View.GONE);
			}
			
			// 用户数据点击
			mHolder.userFriendsLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					/**
					 * 关注好友列表点击好友关注数的事件
					 */
					UmengTrackingAgent.getInstance(mContext).sendEvent("fri_hisfri");

					Intent in = new Intent();
					in.setClass(mContext, FriendsFriendsActivity.class);
					in.putExtra(USER_FRIENDS_UID_TXT, sbf.getUid());
					String userName;
					if (!TextUtils.isEmpty(sbf.getMemo())) {
						userName = sbf.getMemo();
					} else {
						userName = sbf.getNickName();
					}
					in.putExtra(USER_FRIENDS_NAME_TXT, userName);
					mContext.startActivity(in);

				}
			});
			// 用户数据性别显示:0 男 1 女
			if (sbf.getSex() == 0) {
				mHolder.friendsNumSex.setText(R.string.friends_male);
				mHolder.userGender.setVisibility(View.VISIBLE);
				mHolder.userGender.setImageResource(R.drawable.profile_male);
			} else if (sbf.getSex() == 1) {
				mHolder.friendsNumSex.setText(R.string.friends_female);
				mHolder.userGender.setVisibility(View.VISIBLE);
				mHolder.userGender.setImageResource(R.drawable.profile_female);
			} else {
				mHolder.friendsNumSex.setText(R.string.friends_female);
				mHolder.userGender.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

		LinearLayout layout = null;
		{
			// A fresh header view is inflated on every call; convertView is not reused.
			layout = (LinearLayout) FontUtil.applyFontByInflate(mContext, R.layout.friends_search_list_item_title, parent, false);
		}
		String sectionStr = null;
		// Reads the section string directly, with the same +1 offset and '{' to '#' mapping as
		// getSectionOfPosition.
		if (mSections.charAt(section + 1) == '{') {
			sectionStr = "#";
		} else {
			sectionStr = (new StringBuilder()).append(mSections.charAt(section + 1)).toString();
		}
		TextView letterTxt = (TextView) layout.findViewById(R.id.item_title);
		letterTxt.setText(sectionStr);
		return layout;
	}

	public static class Holder {
		public CircularImageView userPic;
		/** 用户名 + 备注 */
		public EmojiconTextView userNameRemark;
		/** 好友好友数 */
		public TextView userFriendsNum;
		/** 好友性别与描述 */
		public TextView friendsNumSex;
		/** 好友关注数跳转布局 */
		public LinearLayout userFriendsLayout;
		/** 用户性别 */
		public ImageView userGender;
	}

	@Override
	public Object[] getSections() {
		String[] results = null;

		if (mSections == null || mSections.length() < 1) {
			return null;
		}

		// Unlike getSectionCount, the result keeps the leading character, one entry per character.
		results = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			results[i] = String.valueOf(mSections.charAt(i));

		return results;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// 按照字串找列表标示
		if (sectionIndex < 0 || sectionIndex >= mSections.length()) {
			// The range is measured against the full section string, leading character included.
			return -1;
		}

		if (sectionIndex == 0) {
			return 0;
		}
		// For example, index 3 with mSectionPoi.get(3) = 20 gives 3 + 20 + 5 = 28.
		int mPosition = sectionIndex + mSectionPoi.get(sectionIndex) + LIST_HEAD_COUNT;
		return mPosition;
	}

	@Override
	public int getSectionForPosition(int position) {

		// Every position reports section 0.
		return 0;
	}

}
