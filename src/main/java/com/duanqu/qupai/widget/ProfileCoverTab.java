/*
 * Shows a three-tab strip (posts, likes, retweets) with counts, inflated into this LinearLayout.
 * setData binds the user details, the callback and the token client, fills the counters, shows or
 * hides the strip, and wires the tab clicks. A click maps the view id to index 1, 2 or 3 and sends
 * a tracking event that differs for one's own profile and another user's. It then marks that tab
 * activated and calls stopPlay before onTabClicked. setTabNum lowers the shown counts after an
 * item is removed.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.utils.BlackListCover;
import com.duanqu.qupai.ui.utils.ChangeUserCover;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ProfileCoverTab extends LinearLayout {

    /**
     * Role id that hides the tab strip; fillUI checks it after setFriendsRelation, so it overrides
     * a relation that would show the strip.
     */
    private static final int FUNNY_ROLLID = 6;
    private Fragment mFragment;
    private SubscriberDetailForm mUserInfo;
    public DataLoader mFriendsSendRequest, mUserFollow;
    private ProfileCoverHelp mProfileCoverHelp;
    private TokenClient mTokenClient;

    /**
     * Created in the constructor; setData rebuilds it only if it is still null.
     */
    public HolderCover holder;
    View view;

    public static interface ProfileCoverHelp
    {
        void onTabClicked(int checkId);
        void stopPlay();
        void resumePlay();
    }

    public ImageLoader mImageLoader = ImageLoader.getInstance();
    public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.nav_default_avatar)
            .showImageOnFail(R.drawable.nav_default_avatar)
            .showImageOnLoading(R.drawable.nav_default_avatar)
            .imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    public ChangeUserCover mChangeUserCover = new ChangeUserCover();
    public BlackListCover mBlackListCover = new BlackListCover();

    /**
     * Inflates activity_mycover into this view through FontUtil, so the fragment must already be
     * attached to an activity.
     */
    public ProfileCoverTab(Fragment Fragment, int position) {
        super(Fragment.getActivity());
        mFragment = Fragment;
        view = FontUtil.applyFontByInflate(mFragment.getActivity(),
                R.layout.activity_mycover, this, true);
        if (null == this.holder){
            holder = new HolderCover(view, mFragment.getActivity());
        }
    }
    /**
     * Must run before any tab click, because setSelectedTab reads mTokenClient, mUserInfo and
     * mProfileCoverHelp. With first true, the posts tab is clicked at once, so the callback
     * receives index 1 during this call.
     */
    public void setData(SubscriberDetailForm userMessage, ProfileCoverHelp ProfileCoverHelp, TokenClient tokenClient, int position, boolean first) {

        if (null == this.holder){
            holder = new HolderCover(view, mFragment.getActivity());
        }

        mProfileCoverHelp = ProfileCoverHelp;
        mUserInfo = userMessage;
        mTokenClient = tokenClient;
        fillUI(userMessage,position);

        setOnClick(first);
    }

    /**
     * A null user leaves every label and the strip as they were; counts are put into the format
     * strings from resources.
     */
    private void fillUI(SubscriberDetailForm userMessage,int position){
        if (userMessage != null){

            holder.post_tab_page.setText(String.format(getResources().getString(R.string.profile_cover_tab), mUserInfo.getContentsCount()));
            holder.like_tab_page.setText(String.format(getResources().getString(R.string.title_tab_like), mUserInfo.getContentsCount()));
            holder.retweet_tab_page.setText(String.format(getResources().getString(R.string.title_tab_retweet), mUserInfo.getLikeContentsCount()));
            setFriendsRelation();

            if(userMessage.getRoleId() == FUNNY_ROLLID) {
                holder.profile_tab_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Relations 0 and 1 show the strip and 2 and 3 hide it; any other value leaves its visibility
     * unchanged.
     */
    private void setFriendsRelation(){
        switch (mUserInfo.getRelation()){
            case 0:
                holder.profile_tab_layout.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.profile_tab_layout.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.profile_tab_layout.setVisibility(View.GONE);
                break;
            case 3:
                holder.profile_tab_layout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * All three tabs share one listener; performClick calls it synchronously.
     */
    private void setOnClick(boolean first){
        holder.post_tab_page_layout.setOnClickListener(onTabClick);
        holder.like_tab_page_layout.setOnClickListener(onTabClick);
        holder.retweet_tab_page_layout.setOnClickListener(onTabClick);
        if (first){
            holder.post_tab_page_layout.performClick();
        }
    }

    View.OnClickListener onTabClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setSelectedTab(v.getId());
        }
    };
    /**
     * Post maps to 1, like to 2 and retweet to 3. The like tab sends a "tab_grid" event and the
     * retweet tab a "tab_like" event. The "me_" prefix is used when the logged-in uid equals the
     * shown user's uid.
     */
    public void setSelectedTab(int checkId) {
        // unknown ids are passed through unchanged
        int index = checkId;
        switch (checkId) {
            case R.id.tab_page_like:
                if (mTokenClient.getUid() == mUserInfo.getUid()){
                    UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("me_tab_grid");
                }else{
                    UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("homepage_tab_grid");
                }
                index = 2;
                break;
            case R.id.tab_page_post:
                if (mTokenClient.getUid() == mUserInfo.getUid()){
                    UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("me_tab_feed");
                }else{
                    UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("homepage_tab_feed");
                }
                index = 1;
                break;
            case R.id.tab_page_retweet:
                if (mTokenClient.getUid() == mUserInfo.getUid()){
                    UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("me_tab_like");
                }else{
                    UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("homepage_tab_like");
                }
                index = 3;
                break;
        }
        // For an unknown id none of the tabs changes state, but the raw id still reaches
        // onTabClicked.
        setSelectedTabBg(index);
        mProfileCoverHelp.stopPlay();
        mProfileCoverHelp.onTabClicked(index);
    }

    // 设置tab 选中状态
    private void setSelectedTabBg(int index){
        // Activates exactly one tab layout for indexes 1 to 3 and clears the other two; other
        // indexes change nothing.
        switch (index) {
            case 1:
                holder.post_tab_page_layout.setActivated(true);
                holder.like_tab_page_layout.setActivated(false);
                holder.retweet_tab_page_layout.setActivated(false);
                break;
            case 2:
                holder.post_tab_page_layout.setActivated(false);
                holder.like_tab_page_layout.setActivated(true);
                holder.retweet_tab_page_layout.setActivated(false);
                break;
            case 3:
                holder.post_tab_page_layout.setActivated(false);
                holder.like_tab_page_layout.setActivated(false);
                holder.retweet_tab_page_layout.setActivated(true);
                break;
        }
    }

    // tab数量减一
    public void setTabNum(boolean checkme, boolean checklike) {
        // Both labels must hold a plain integer, or parsing throws NumberFormatException; both are
        // parsed even when only one is changed. For example, with a posts label of "12" and
        // checkme true, the posts and likes labels both become "11". checkme wins if both flags
        // are true.
        int numMe = Integer.parseInt(holder.post_tab_page.getText().toString());
        int numLike = Integer.parseInt(holder.retweet_tab_page.getText().toString());
        if (checkme) {
            holder.post_tab_page.setText("" + (numMe - 1));
            holder.like_tab_page.setText("" + (numMe - 1));
        } else if (checklike) {
            holder.retweet_tab_page.setText("" + (numLike - 1));
        }
    }

    /**
     * Caches the view lookups from the inflated layout so the tab code does not search the view
     * tree again.
     */
    public class HolderCover{
        FrameLayout post_tab_page_layout, like_tab_page_layout, retweet_tab_page_layout;
        TextView post_tab_page, like_tab_page, retweet_tab_page;
        LinearLayout profile_tab_layout;
        ImageButton profile_vod;
        public HolderCover(View view, Context context) {
            post_tab_page_layout = (FrameLayout) view.findViewById(R.id.tab_page_post);
            like_tab_page_layout = (FrameLayout) view.findViewById(R.id.tab_page_like);
            retweet_tab_page_layout = (FrameLayout) view.findViewById(R.id.tab_page_retweet);
            profile_tab_layout = (LinearLayout) view.findViewById(R.id.profile_tab_layout);
            post_tab_page = (TextView) view.findViewById(R.id.post_tab_page);
            like_tab_page = (TextView) view.findViewById(R.id.like_tab_page);
            retweet_tab_page = (TextView) view.findViewById(R.id.retweet_tab_page);
        }
    }
}
