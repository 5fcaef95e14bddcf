/*
 * A list adapter for open-platform friends, where each row shows an avatar, a nickname and a
 * checkbox. Count and items are read from the CommonAdapterHelper's item list on every call, so
 * rows follow whatever list the helper holds at that moment. Checked state lives in a list of
 * user-id strings: select and unSelect edit it, and getView reads it to set each row's checkbox. A
 * SectionIndexer over "#" plus A–Z maps a section to the first row whose index string matches it.
 */
package com.duanqu.qupai.ui.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.bean.OpenFriendForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.StringMatcher;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class OpenFriendSearchAdapter extends BaseAdapter
{

	private Context mContext;
	public LayoutInflater mInflater;
	/**
	 * Section labels by index: 0 is "#" and 1–26 are A–Z. getPositionForSection indexes into this
	 * string.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Shows a default avatar while loading and on failure, decodes with RGB_565 (two bytes per
	 * pixel instead of four), and caches in memory and on disk.
	 */
	private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageOnFail(R.drawable.default_people_circle).showImageOnLoading(R.drawable.default_people_circle).bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true).cacheOnDisk(true).build();

	protected CommonAdapterHelper mCommonAdapterHelper;

	public OpenFriendSearchAdapter(Context context,CommonAdapterHelper commonAdapterHelper)
	{
		super();
		mContext = context;
		mCommonAdapterHelper = commonAdapterHelper;
		mInflater = LayoutInflater.from(mContext);
		// The field's null initializer runs before this body, so this assignment is the value
		// select, unSelect and getView use.
		selected = new ArrayList<String>();
	}
	
	/**
	 * Holds user ids as strings. add does no duplicate check, so an id selected twice needs two
	 * unSelect calls before contains returns false.
	 */
	List<String> selected = null;
	public void select (String position)
	{
		selected.add(position);
	}
	public void unSelect (String position)
	{
		// The argument is a String, so this is remove(Object), which drops one matching id and not
		// an index.
		selected.remove(position);
	}
	
	@Override
	public int getCount()
	{
		// No size is cached, so the count changes as soon as the helper's list does.
		List<Object> list = (List<Object>) mCommonAdapterHelper.getItemList();
		int size = list.size();
		return size;
	}

	@Override
	public Object getItem(int position)
	{
		int size = ((ArrayList<Object>) mCommonAdapterHelper.getItemList()).size();
		// An out-of-range position yields null, and getView skips binding when it gets null.
		return position >= 0 && position < size ? ((ArrayList<Object>) mCommonAdapterHelper.getItemList()).get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Caches the child views on the row's tag so a recycled row needs no findViewById lookups.
	 */
	public final class ViewHolder
	{
		public CircularImageView userAvatar;
		public TextView userName;
		public CheckBox cbFriend;
		public ViewHolder(View v)
		{
			userAvatar = (CircularImageView)v.findViewById(R.id.userAvatar);
			userName = (TextView)v.findViewById(R.id.userName);
			cbFriend = (CheckBox) v.findViewById(R.id.checkbox_contact);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = FontUtil.applyFontByInflate(mContext, R.layout.search_open_friend_item, null, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		OpenFriendForm openFriend = (OpenFriendForm) getItem(position);
		if (null != openFriend)
		{
			holder.userName.setText(openFriend.getOpenNickName().toString());
			String iconUrl = openFriend.getAvatarUrl();
			if (!TextUtils.isEmpty(iconUrl))
			{
				mImageLoader.displayImage(iconUrl, new CircularImageViewAware(holder.userAvatar), mOptionsUserIcon);
			}
			else
			{
				// Cancels any load still pending for this recycled avatar so it cannot later
				// overwrite the default image.
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userAvatar));
				holder.userAvatar.setImageResource(R.drawable.default_people_circle);

			}
			String uid = String.valueOf(openFriend.getOpenUserId());
			// Tagging the checkbox with the id lets code that holds only the checkbox find out
			// which user it stands for.
			holder.cbFriend.setTag(uid);
			// Both branches set the state because a recycled row keeps the checked state of the
			// row it showed before.
			if (selected.contains(uid)) holder.cbFriend.setChecked(true);
			else holder.cbFriend.setChecked(false);
		}

		return convertView;

	}

	public SectionIndexer indexer = new SectionIndexer()
	{
		@Override
		public Object[] getSections()
		{
			// Builds one-character labels, e.g. index 1 becomes "A".
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		@Override
		public int getSectionForPosition(int position)
		{
			return 0;
		}

		@Override
		public int getPositionForSection(int sectionIndex)
		{
			// A linear scan that returns the first matching row.
			for (int i = 0; i < getCount(); i++)
			{

				// Section 0 accepts a row if StringMatcher.match succeeds against any digit from 0
				// to 9.
				if (sectionIndex == 0)
				{
					// the "#" section collects entries starting with a digit
					for (int j = 0; j <= 9; j++)
					{
						SubscriberForm ff = (SubscriberForm) getItem(i);
						if (StringMatcher.match(ff.getItemForIndex(), String.valueOf(j)))
						{
							return i;
						}
					}
				}
				else
				{
					SubscriberForm ff = (SubscriberForm) getItem(i);
					// For example, sectionIndex 2 looks up "B" from mSections.
					if (StringMatcher.match(ff.getItemForIndex(), String.valueOf(mSections.charAt(sectionIndex))))
					{
						return i;
					}
				}
			}
			// If no row matches, the index points at the top of the list.
			return 0;
		}
	};

}
