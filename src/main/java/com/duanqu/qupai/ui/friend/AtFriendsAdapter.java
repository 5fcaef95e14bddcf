/*
 * A sectioned list adapter for picking friends. Section 0 lists the matches in
 * AtFriendCheckForm.friendMatch, and each later section is one letter whose items come from
 * mSectionMap. The section string, section array, section map and section start positions must all
 * be set before the list asks for counts, items or positions, because those methods read them
 * without null checks. The letter '{' is shown as '#'. Selected friends are tracked as uid strings
 * and applied to each row's checkbox when the row is bound. Each checkbox is tagged with its uid
 * so code that walks the visible rows can match it to a user.
 */
package com.duanqu.qupai.ui.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.bean.AtFriendCheckForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.ui.adapter.SectionedBaseAdapter;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AtFriendsAdapter extends SectionedBaseAdapter implements SectionIndexer {

    private static final int LIST_RAW_POSITION = 2;
    private Context mContext;
    private Map<String, List<ContactItemInterface>> mSectionMap;
    private String mSections;
    private String[] mSectionsArray;
    /**
     * Ascending start offsets of each section in the lettered data. getListViewScrollPosition
     * compares scroll offsets against them, and getPositionForSection adds them.
     */
    private List<Integer> mSectionPoi;
    private AtFriendCheckForm mAtFriendListForm = new AtFriendCheckForm();
    public LayoutInflater mInflater;
    public ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptionsUserIcon  = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnFail(R.drawable.friend_avatar_placeholder).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Uid strings of the selected friends. select keeps them free of duplicates.
     */
    List<String> selected;

    public AtFriendsAdapter(Context context, AtFriendCheckForm atFriendListForm) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        selected=new ArrayList<String>();
        mAtFriendListForm = atFriendListForm;
    }

    public void select(String position){
        // The values are matched against uid strings in getItemView, so callers pass a uid here
        // despite the parameter name.
        if(!selected.contains(position)){
            selected.add(position);
        }
    }
    public void unSelect(String position){
        selected.remove(position);
    }


    public void setSection(String section) {
    	mSections = section;
    }

	public void setSectionPoi(List<Integer> sectionPoi) {
		this.mSectionPoi = sectionPoi;
	}

	public void setSectionArray(String [] section) {
        this.mSectionsArray = section;
    }

    public void setSectionMap(Map<String, List<ContactItemInterface>> sectionMap) {
    	this.mSectionMap = sectionMap;
    }

    private String getSectionOfPosition(int section) {
        // Returns null when no array is set. A '{' entry maps to "#", so the map must be keyed "#"
        // for that section.
        return mSectionsArray == null ? null : mSectionsArray[section].equals("{")?"#" :mSectionsArray[section];
    }
    @Override
    public Object getItem(int section, int position) {
    	Object oo;
    	// Section 0 reads friendMatch, and the other sections read the map entry for their letter.
    	// An out-of-range position gives null, which getItemView skips.
    	if(section == 0) {
    		int size = mAtFriendListForm.friendMatch.size();
    		oo = (position >= 0 && position < size) ? mAtFriendListForm.friendMatch.get(position) : null;
    	} else {
    		String letter = getSectionOfPosition(section);
        	int size = mSectionMap.get(letter).size();
        	oo = (position >= 0 && position < size) ? mSectionMap.get(letter).get(position) : null;
    	}
        return oo;
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

	@Override
	public int getSectionCount() {
    	// One section per character, including a first character that stands for the section-0
    	// list, whose header ignores it.
    	return mSections.length();
	}

	@Override
	public int getCountForSection(int section) {
        int count = 0;
		if (section == 0) {
			count = (mAtFriendListForm == null) ? 0 : mAtFriendListForm.friendMatch.size();
		} else {
			String letter = getSectionOfPosition(section);
			count = mSectionMap.get(letter).size();
		}
		return count;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
        View _convertView = convertView;
        // The holder is created once per inflated row and reused when the view is recycled.
        if (_convertView == null) {
            _convertView = FontUtil.applyFontByInflate(mContext, R.layout.item_at_friend, parent, false);
            ViewHolder holder = new ViewHolder(_convertView);
            _convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) _convertView.getTag();

        SubscriberForm sbf = (SubscriberForm) getItem(section,position);

        // For a null item the view is returned as it is.
        if(sbf!=null){
            String iconurl =  sbf.getAvatar();
            if(!TextUtils.isEmpty(iconurl)){
                mImageLoader.displayImage(iconurl,new CircularImageViewAware(holder.userAvatar),mOptionsUserIcon);
            }else{
                // Cancelling the pending load stops a recycled view from later showing the
                // previous row's avatar.
                mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userAvatar));
                holder.userAvatar.setImageResource(R.drawable.at_friend_avatar_default);
            }
            // Sex 0 and 1 each get an icon. Any other value hides the icon.
            if(sbf.getSex() == 0) {
                holder.userGender.setVisibility(View.VISIBLE);
                holder.userGender.setImageResource(R.drawable.at_friend_gender_sex0);
            }else if(sbf.getSex() == 1) {
                holder.userGender.setVisibility(View.VISIBLE);
                holder.userGender.setImageResource(R.drawable.at_friend_gender_sex1);
            }else {
                holder.userGender.setVisibility(View.GONE);
            }
            // The memo, with a space appended, is shown when it is non-empty and differs from the
            // nickname. Otherwise the nickname is shown.
            if(sbf.getMemo()!=null && !sbf.getMemo().equals("") && !(sbf.getNickName().equals(sbf.getMemo()))) {
                holder.userRemark.setText(sbf.getMemo().toString()+" ");
            }else {
                holder.userRemark.setText(sbf.getNickName().toString());
            }
            String uid  =  String.valueOf(sbf.getUid());
            holder.cbFriend.setTag(uid);

            // The checkbox is set in both cases because a recycled row still holds its old state.
            if(selected.contains(uid)){
                holder.cbFriend.setChecked(true);
            }else{
                holder.cbFriend.setChecked(false);
            }
        }
		return _convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
        // Headers are inflated fresh on every call, and convertView is not reused.
        LinearLayout layout = null;
        if (section == 0) {
            layout = (LinearLayout)FontUtil.applyFontByInflate(mContext, R.layout.item_at_friend_first_header, parent, false);
        } else {
            layout = (LinearLayout)FontUtil.applyFontByInflate(mContext, R.layout.item_at_friend_letter_header, parent, false);
        }

        if (section == 0) {
            TextView textView = (TextView) layout.findViewById(R.id.at_friend_header_title);
            textView.setText(R.string.at_friends_recent_title);
        } else {
            String s;
	        if(mSections.charAt(section) == '{'){
	            s = "#";
	        }else {
	        	s = mSections.charAt(section) + "";
	        }
        	TextView letter = (TextView) layout.findViewById(R.id.user_letter_txt);
            letter.setText(s);
        }
        return layout;
	}

	@Override
	public Object[] getSections() {
        String[] sections = null;
        // Returns null when no sections are set. Otherwise there is one string per character,
        // including the first.
        if (mSections != null && mSections.length() >= 1) {
            sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
        }
        return sections;
	}

	@Override
	public int getPositionForSection(int section) {
        // An index out of range gives -1, and section 0 is the top of the list.
        if (section < 0 || section >= mSections.length())
            return -1;
        if (section == 0) {
            return 0;
        } else {
            // Example: with mSectionPoi.get(2)=5 and 3 recent matches, the result is 5+2+3+2=12.
            int sectionCount = mSectionPoi.get(section) + section + mAtFriendListForm.friendMatch.size() + LIST_RAW_POSITION;
            return sectionCount;
        }
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

    /**
     * 根据原始位置计算列表中实际的滚动位置（含分组标题偏移）
     * @param scrollY
     *
     * @return
     */
	public int getListViewScrollPosition(int scrollY) {
		// The index ends as the section whose start is at or before scrollY and whose next start
		// is after it. If no section matches, the last one is used. Example: with
		// mSectionPoi=[0,0,4,9] and scrollY=6, i=1 misses and i=2 matches, so index is 2. With 3
		// recent matches the result is (4+2+3+2)+6-4=13.
		int index = 0;
        if(mSectionPoi.size()< 2){
            index = 0;
        }else if(mSectionPoi.size() != 2){
            for (int i = 1; i < mSectionPoi.size() - 1; i++) {
                if (mSectionPoi.get(i) <= scrollY && mSectionPoi.get(i+1) >scrollY) {
                    index = i;
                    break;
                }else {
                	 index = mSectionPoi.size() - 1;
                }
            }
        }else {
        		index = 1;
        }
		return getPositionForSection(index) + scrollY - mSectionPoi.get(index);
    }


    // 复用绑定
    public final class ViewHolder {

        public CircularImageView userAvatar;
        public ImageView userGender;
        public TextView userRemark;
        public CheckBox cbFriend;

        /**
         * Looks up the row's child views once per inflated row.
         */
        public ViewHolder(View convertView) {
            userAvatar = (CircularImageView) convertView.findViewById(R.id.adapter_atfriend_avatar_iv);
            userGender = (ImageView) convertView.findViewById(R.id.adapter_atfriend_sex_iv);
            userRemark = (TextView) convertView.findViewById(R.id.adapter_atfriend_remark_tv);
            cbFriend = (CheckBox) convertView.findViewById(R.id.fm_checkbox_friend);
        }
    }


}
