/*
 * Supplies the rows of a RecyclerView friend list and a section index for fast scrolling. On the
 * friend page, up to two header rows (fans, then follows, each only when its count is above zero)
 * come before the contacts. Every position-based method shifts by fixItemCount, which getItemCount
 * recomputes from the counts given to setFansNumber and setFollowNumber. populateViewHolder picks
 * a bind method through getItemViewType, and each bind method rewrites the texts, colors,
 * listeners and indicator of a reused holder. Section lookups combine a label string, an ordered
 * section array, per-section contact lists and start positions, all supplied by the caller.
 */
package com.duanqu.qupai.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.friend.AddFriendsActivity;
import com.duanqu.qupai.ui.friend.FollowFansActivity;
import com.duanqu.qupai.ui.friend.FriendsFriendsActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ResourcesUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.PartClickableTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

/**
 * Serves both as the RecyclerView row source and as the SectionIndexer, so section positions
 * returned here are adapter positions that include any header rows.
 */
public class FriendListRecyclerIntermediary implements SectionIndexer,IRecyclerViewIntermediary{

    private static final String USER_FRIENDS_NAME_TXT = "user_friends_friends_username";
    private static final String USER_FRIENDS_UID_TXT = "user_friends_friends_uid";
    private Context mContext;
    private List<ContactItemInterface> mContacts;
    /**
     * Contacts grouped by section key; getSectionForPosition reads it with the keys in
     * mSectionsArray to learn how many rows each section spans.
     */
    private Map<String, List<ContactItemInterface>> mSectionMap;
    /**
     * Start index of each section within mContacts, read by getPositionForSection by section
     * index.
     */
    private List<Integer> mSectionPoi;
    /**
     * Each character is one section label, so the label count equals the string length.
     */
    private String mSections;
    private String[] mSectionsArray;
    private Resources mRecources;
    private int mFollowNumber;
    private int mFansNumber;
    private boolean atFriendPage;
    private static final int VIEW_TYPE_ADD = 0;
    private static final int VIEW_TYPE_FANS = 1;
    private static final int VIEW_TYPE_FOLLOW = 2;
    private static final int VIEW_TYPE_FRIEND = 3;
    /**
     * Number of header rows shown before the contacts (0, 1 or 2); only getItemCount updates it,
     * and the other methods read the value from its latest call.
     */
    private int fixItemCount=0;
    /**
     * Shows the indicator on the fans row when true.
     */
    private boolean hasNewFans;

    public ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Shows the avatar placeholder while loading and for empty URIs, stretches the image to the
     * view, and caches in memory and on disk, with RGB_565 to use less memory per bitmap.
     */
    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.avatar_placeholder)
            .showImageOnFail(R.drawable.avatar_placeholder).showImageOnLoading(R.drawable.avatar_placeholder)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnFail(R.drawable.friend_avatar_placeholder)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Maps a contact position (header rows already removed) to its section index, so a repeat
     * lookup skips the linear scan.
     */
    private SparseArray<Integer> mSectionCache;

    /**
     * Leaves the section data null and atFriendPage false, so there are no header rows,
     * getSections returns null, getPositionForSection returns -1 and getSectionForPosition returns
     * 0 until the setters supply data.
     */
    public FriendListRecyclerIntermediary(Context context, List<ContactItemInterface> contacts) {
        mSectionCache=new SparseArray<>();
        mContacts = contacts;
        mContext = context;
        mRecources = mContext.getResources();
        atFriendPage=false;
    }

    public FriendListRecyclerIntermediary(Context context, List<ContactItemInterface> contacts, List<Integer> sectionPoi,
                                          String sections, boolean atFriendPage, String[] sectionArray,
                                          Map<String, List<ContactItemInterface>> sectionMap) {
        mSectionCache=new SparseArray<>();
        mContacts = contacts;
        mSectionPoi = sectionPoi;
        mSections = sections;
        mSectionsArray = sectionArray;
        mContext = context;
        this.atFriendPage=atFriendPage;
        mSectionMap = sectionMap;
        mRecources = mContext.getResources();
    }

    @Override
    public int getItemCount() {
        // Recounted on each call, so new fans or follow counts only shift positions once
        // getItemCount has run again.
        fixItemCount=0;
        if(mFansNumber>0){
            fixItemCount++;
        }
        if(mFollowNumber>0){
            fixItemCount++;
        }
        int nSection = 0;
        if (mContacts != null) {
            nSection = mContacts.size();
        }
        // Header rows count only on the friend page; with 5 contacts, 3 fans and 0 follows this
        // returns 6 there and 5 elsewhere.
        return atFriendPage?nSection+fixItemCount:nSection;
    }

    @Override
    public Object getItem(int position) {
        ContactItemInterface cii = null;
        if (mContacts != null) {
            // Removes the header rows first; with two header rows, position 2 maps to contact 0.
            if(atFriendPage){
                position-=fixItemCount;
            }
            // Header positions become negative and positions past the end fail this check, so both
            // yield null instead of throwing.
            if (position >= 0 && position <= mContacts.size() - 1) {
                cii = mContacts.get(position);
            }
        }
        return cii;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int type) {
        View itemView = FontUtil.applyFontByInflate(mContext, R.layout.item_friend_list, null);
        CircularImageView cvAvatar = (CircularImageView) itemView
                .findViewById(R.id.cv_avatar);
        EmojiconTextView tvNickname = (EmojiconTextView) itemView
                .findViewById(R.id.tv_nickname);
        ImageView ivIndicator= (ImageView)itemView.findViewById(R.id.iv_indicator);

        PartClickableTextView tvFriendNum = (PartClickableTextView) itemView.findViewById(R.id.tv_friend_number);
        FriendItemViewHolder viewHolder=new FriendItemViewHolder(itemView,cvAvatar,tvNickname,tvFriendNum,ivIndicator);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position){
        int viewType=VIEW_TYPE_FRIEND;
        if(atFriendPage && position<=fixItemCount) {
            if (fixItemCount == 2) {
                if (position == 0) {
                    viewType = VIEW_TYPE_FANS;
                } else if (position == 1) {
                    viewType = VIEW_TYPE_FOLLOW;
                }
            } else if (fixItemCount == 1) {
                if (position == 0) {
                    viewType = mFansNumber > 0 ? VIEW_TYPE_FANS : VIEW_TYPE_FOLLOW;
                }
            }
        }
        return  viewType;
    }

    private String getSectionOfPosition(int position) {
        return mSectionsArray == null ? null : mSectionsArray[position].equals("{") ? "#"
                : mSectionsArray[position];
    }

    /**
     * The new count is counted as a header row only after the next getItemCount call.
     */
    public void setFansNumber(int fansNumber){
        mFansNumber=fansNumber;
    }

    public void setFollowNumber(int followNumber){
        mFollowNumber=followNumber;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        FriendItemViewHolder friendVH = (FriendItemViewHolder) viewHolder;

        // Re-derives the kind from the position rather than from the holder, because one holder
        // class serves every kind.
        int viewType=getItemViewType(position);
        switch (viewType){
            case VIEW_TYPE_ADD:
                bindAddFriendItem(friendVH);
                break;
            case VIEW_TYPE_FANS:
                bindFansItem(friendVH);
                break;
            case VIEW_TYPE_FOLLOW:
                bindFollowItem(friendVH);
                break;
            case VIEW_TYPE_FRIEND:
                // Contact rows must hold SubscriberForm instances and the position must map to a
                // contact, since bindFriendItem reads the form without a null check.
                final SubscriberForm sbf = (SubscriberForm) getItem(position);
                bindFriendItem(friendVH,sbf);
                break;
        }

    }


    @Override
    public int getItemId(int position) {
        // Returns -1 for every position, so rows get no stable ids.
        return -1;
    }

    private void bindAddFriendItem(FriendItemViewHolder viewHolder){
        viewHolder.mCVAvatar.setImageDrawable(ResourcesUtil
                .getDrawable(mContext, R.drawable.friend_list_add_friend_icon));
        viewHolder.mTvNickname.setTextColor(mRecources.getColor(R.color.friend_list_add_item_text));
        viewHolder.mTvNickname.setText(mContext.getString(R.string.friend_list_add_friends));
        viewHolder.mTvFriendNum.setVisibility(View.GONE);
        // The whole row is the click target here, while the fans, follows and contact rows attach
        // listeners to individual views.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click handlers here and below cast mContext to Activity, so the adapter must
                // be built with an Activity context.
                UmengTrackingAgent.getInstance((Activity)mContext).sendEvent("fri_addfri");
                AddFriendsActivity.show(mContext);
            }
        });

        viewHolder.mIvIndicator.setVisibility(View.GONE);
    }

    private void bindFansItem(FriendItemViewHolder viewHolder){
        viewHolder.mCVAvatar.setImageDrawable(ResourcesUtil
                .getDrawable(mContext, R.drawable.friend_list_fans_icon));
        viewHolder.mTvNickname.setTextColor(mRecources.getColor(R.color.text_highlight));
        viewHolder.mTvNickname.setText(mContext.getString(R.string.friend_list_fans));
        viewHolder.mTvFriendNum.setText(String.format(mContext
                        .getString(R.string.friend_list_fans_count),
                mFansNumber));

        // Marks the count as the clickable part of the text.
        viewHolder.mTvFriendNum.setClickableText(mFansNumber + "");
        viewHolder.mCVAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance((Activity)mContext).sendEvent(
                        "fri_fans");
                // Fans rows pass 1 as the last argument and follows rows pass 2; both pass 0L for
                // the id.
                FollowFansActivity.show(mContext, 0L, 1);
            }
        });
        viewHolder.mTvNickname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance((Activity)mContext).sendEvent(
                        "fri_fans");
                FollowFansActivity.show(mContext, 0L, 1);
            }
        });
        // Set on each bind because a recycled holder may still show the indicator from an earlier
        // fans row.
        viewHolder.mIvIndicator.setVisibility(hasNewFans?View.VISIBLE:View.GONE);
    }

    private void bindFollowItem(FriendItemViewHolder viewHolder){
        viewHolder.mCVAvatar.setImageDrawable(ResourcesUtil
                .getDrawable(mContext, R.drawable.friend_list_follow_icon));
        viewHolder.mTvNickname.setTextColor(mRecources.getColor(R.color.text_highlight));
        viewHolder.mTvNickname.setText(mContext.getString(R.string.friend_list_follows));
        viewHolder.mTvFriendNum.setText(String.format(mContext
                .getString(R.string.friend_list_follows_count), mFollowNumber));
        viewHolder.mTvFriendNum.setClickableText(mFollowNumber + "");
        viewHolder.mCVAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance((Activity)mContext).sendEvent(
                        "fri_follow");
                FollowFansActivity.show(mContext, 0L, 2);
            }
        });
        viewHolder.mTvNickname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance((Activity)mContext).sendEvent(
                        "fri_follow");
                FollowFansActivity.show(mContext, 0L, 2);
            }
        });

        viewHolder.mIvIndicator.setVisibility(View.GONE);
    }

    /**
     * Rewrites every view of the holder, including text color and visibility, because it may have
     * last shown a header row.
     */
    private void bindFriendItem(FriendItemViewHolder viewHolder,final SubscriberForm sbf){
        String iconurl = sbf.getAvatar();
        int friendNum = sbf.getFriendNum();
        // A count of zero or less clears the text so a recycled row does not keep another
        // contact's count.
        if (friendNum > 0) {
            viewHolder.mTvFriendNum.setText(String.format(mContext
                    .getString(R.string.friend_list_friends_count), friendNum));
            viewHolder.mTvFriendNum.setClickableText(friendNum + "");
        } else {
            viewHolder.mTvFriendNum.setText("");
        }
        // A non-empty memo is shown in place of the nickname; gotoOtherFriendList applies the same
        // rule.
        viewHolder.mTvNickname.setText(TextUtils.isEmpty(sbf.getMemo()) ? sbf.getNickName()
                : sbf.getMemo());
        viewHolder.mTvNickname.setTextColor(mRecources.getColor(R.color.text_highlight));
        if (!TextUtils.isEmpty(iconurl)) {
            mImageLoader.displayImage(iconurl,
                    new CircularImageViewAware(viewHolder.mCVAvatar), mOptionsUserIcon);
        } else {
            // Cancels any load still running for this recycled view so it cannot later replace the
            // default avatar set next.
            mImageLoader.cancelDisplayTask(new CircularImageViewAware(viewHolder.mCVAvatar));
            viewHolder.mCVAvatar.setImageResource(R.drawable.at_friend_avatar_default);
        }

        viewHolder.mCVAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoOtherMainPage(sbf.getUid());
            }
        });

        viewHolder.mTvNickname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoOtherMainPage(sbf.getUid());
            }
        });

        // Only contact rows give the count text its own listener, which opens that user's friend
        // list.
        viewHolder.mTvFriendNum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoOtherFriendList(sbf);
            }
        });

        viewHolder.mTvFriendNum.setVisibility(View.VISIBLE);
        viewHolder.mIvIndicator.setVisibility(View.GONE);
    }

    private void gotoOtherMainPage(long uid) {
        // Opens the profile of the given uid; the cast needs an Activity context.
        ProfileActivity.show((Activity) mContext, uid);
    }

    /**
     * Starts the friend list screen for another user, passing the uid and display name under the
     * two extra keys declared at the top.
     */
    private void gotoOtherFriendList(SubscriberForm sbf) {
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


    /**
     * Returns 0 when the map is unset or has no list for the key.
     */
    protected int getCountForSection(String section) {
        int nSection = 0;
        if (mSectionMap != null) {
            List<ContactItemInterface> contacts = mSectionMap.get(section);
            if (contacts != null) {
                nSection = contacts.size();
            }
        }
        return nSection;
    }


    @Override
    public Object[] getSections() {
        // Splits the label string into one-character strings, so "ABC" gives {"A","B","C"}; a null
        // or empty string gives null.
        String[] sections = null;
        if (mSections != null && mSections.length() >= 1) {
            sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int index) {
        int position = -1;
        if ((mSections != null) && (mSectionPoi != null)
                && (index >= 0 && index < mSections.length())) {
            // Start positions index contacts only, so header rows are added back; with starts [0,
            // 4] and two header rows, index 1 returns 6.
            position = mSectionPoi.get(index);
            if(atFriendPage){
                position+=fixItemCount;
            }
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        if(atFriendPage){
            // Converts an adapter position to a contact position before the cache lookup, so cache
            // keys never include header rows.
            position-=fixItemCount;
        }
        Integer section = mSectionCache.get(position);
        if (section == null) {
            int count = 0;
            int sections = getSectionCount();
            for (int i = 0; i < sections; i++) {
                int countForSection = getCountForSection(mSectionsArray[i]);
                // Each section spans its contact count plus one row; with A holding 2 and B
                // holding 3, A covers 0 to 2 and B covers 3 to 6, so position 4 gives index 1.
                if (position >= count && position < count + countForSection + 1) {
                    mSectionCache.put(position, i);
                    return i;
                }
                count = count + countForSection + 1;
            }
            // Positions past the last section, and any lookup while mSectionsArray is null, fall
            // back to section 0 without being cached.
            return 0;
        } else {
            return section;
        }
    }

    protected int getSectionCount() {
        return mSectionsArray == null ? 0 : mSectionsArray.length;
    }

    /**
     * Clears the cache because cached indexes depend on the section order and sizes.
     */
    public void setSectionsArray(String[] sectionsArray) {
        mSectionsArray = sectionsArray;
        mSectionCache.clear();
    }

    /**
     * Clears the cache because section sizes come from this map.
     */
    public void setSectionMap(Map<String, List<ContactItemInterface>> sectionMap) {
        mSectionMap = sectionMap;
        mSectionCache.clear();
    }

    /**
     * Does not clear mSectionCache; only setSectionsArray and setSectionMap do.
     */
    public void setContacts(List<ContactItemInterface> contacts) {
        mContacts = contacts;
    }

    public void setSectionPoi(List<Integer> sectionPoi) {
        mSectionPoi = sectionPoi;
    }

    public void setSections(String sections) {
        mSections = sections;
    }

    public void setHasNewFans(boolean hasNewFans){
        this.hasNewFans=hasNewFans;
    }

    /**
     * Holds the four views each bind method writes, so rows never look them up again after
     * inflation.
     */
    class FriendItemViewHolder extends RecyclerView.ViewHolder{
        private CircularImageView mCVAvatar;
        private EmojiconTextView mTvNickname;
        private PartClickableTextView mTvFriendNum;
        private ImageView mIvIndicator;

        public FriendItemViewHolder(View itemView,CircularImageView cvAvatar,EmojiconTextView tvNickname,PartClickableTextView tvFriendNum,ImageView ivIndicator) {
            super(itemView);
            mCVAvatar=cvAvatar;
            mTvNickname=tvNickname;
            mTvFriendNum=tvFriendNum;
            mIvIndicator=ivIndicator;
        }
    }

}
