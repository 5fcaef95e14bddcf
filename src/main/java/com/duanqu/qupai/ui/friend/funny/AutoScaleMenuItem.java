/*
 * Shows one FunnyUserForm as a feed item: avatar, name, signature, unread badge, the content
 * thumbnail as background and a FunnyVideoController for playback, plus a follow toggle. setData
 * resolves the child views, builds the controller, fills the views and wires the follow and
 * profile clicks. animateLayout fades the background by the item's current height and pauses the
 * video when its state is 3. followClick follows or unfollows through the matching loader and
 * restyles the button on success. setmTokenClient must run before setData for the controller to
 * receive the client, and setData must run before animateLayout.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FunnyUserForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.FunnyFollowLoader;
import com.duanqu.qupai.dao.http.loader.FunnyUnFollowLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class AutoScaleMenuItem extends FrameLayout implements View.OnClickListener{
    /**
     * animateLayout starts from ITEM_NORMAL_BG_ALPHA and adds up to 0.3, reaching
     * ITEM_FEATURED_BG_ALPHA's 0.8 at full height.
     */
    public static final float ITEM_NORMAL_BG_ALPHA = 0.5f;
    public static final float ITEM_FEATURED_BG_ALPHA = 0.8f;
    public static final float ITEM_NORMAL_IMAGE_COVER_ALPHA = 1.0f;
    public static final float ITEM_FEATURED_IMAGE_COVER_ALPHA = 0;
    public static final int ITEM_COLLAPSE_HEIGHT = 120;
    private ImageView mBgView;
    public Context mContext;
    public static final float ITEM_DRAG_INTERVAL = 120.0f;
    public ImageLoader mImageLoader = ImageLoader.getInstance();
    private FunnyVideoController videoPlayer;
    /**
     * Avatar options: stretched to the view and decoded as RGB_565, with the default head drawable
     * shown while loading and on failure.
     */
    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnFail(R.drawable.icn_head_default)
                .showImageOnLoading(R.drawable.icn_head_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

    /**
     * Thumbnail options mirror the avatar ones but fall back to the feed's default background
     * drawable.
     */
    private DisplayImageOptions mOptionsContentIcon = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.bg_funny_list_default)
            .showImageOnLoading(R.drawable.bg_funny_list_default)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();



    private CircularImageView user_img;
    private ImageView unread_image;
    private TextView user_name;
    private TextView userDesc;
    private LinearLayout follow_layout;
    private ImageView follow_friend_button;
    private LinearLayout head_name_layout;
    private FunnyUserForm userForm;
    /**
     * Unlike the other two constructors, this one does not call initView, so mContext and the self
     * click listener stay unset.
     */
    public AutoScaleMenuItem(Context context) {
        super(context);
    }

    public AutoScaleMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoScaleMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    private void initView(Context context) {
        mContext = context;
        setOnClickListener(this);
    }

    /**
     * The height is read in dp. 310 dp gives perc 1, sin 1, pic 0.8 and alpha 204. 63 dp gives
     * perc 0, pic 0.5 and alpha 127. 186.5 dp gives perc 0.5, sine about 0.707, pic about 0.712
     * and alpha 181. Heights outside 63 to 310 dp push perc outside 0 to 1.
     */
    public void animateLayout() {
        // expansion progress eased through a quarter sine wave
        float perc = 1.0f - (310.0f - DensityUtil.px2dip(mContext,getHeight())) / 247.0f;
        // 1.570796 is pi/2, so perc 0 to 1 maps onto the rising quarter of the sine curve.
        perc = (float) Math.sin(1.570796f * perc);
        float pic = ITEM_NORMAL_BG_ALPHA + 0.3f * perc;

        //animate bg
        Drawable pathBg = mBgView.getDrawable();
        // There is no drawable until an image has been set, so the fade is skipped then. The
        // drawable is set back so the view redraws with the new alpha.
        if(pathBg != null) {
            pathBg.setAlpha((int) (255 * pic));
            mBgView.setImageDrawable(pathBg);
        }
        // Any height change while the controller reports state 3 pauses playback.
        if(videoPlayer.getState()== 3){
            videoPlayer.pause();
        }
    }

    @Override
    public void onClick(View v) {

    }
   /**
    * Read at click time by the follow button and handed to the video controller inside setData.
    */
   private TokenClient mTokenClient;

    public TokenClient getmTokenClient() {
        return mTokenClient;
    }

    public void setmTokenClient(TokenClient mTokenClient) {
        this.mTokenClient = mTokenClient;
    }

    /**
     * Binds this item to mUserForm. Each call looks up the child views again, replaces the video
     * controller and resets every click listener, so a reused item fully switches to the new form.
     */
    public void setData(Activity activity, FunnyUserForm mUserForm,boolean isSelected) {
        userForm = mUserForm;
        user_img = (CircularImageView) findViewById(R.id.funny_content_user_image);
        mBgView = (ImageView) findViewById(R.id.funny_content_image);
        user_name = (TextView) findViewById(R.id.funny_top_user_name);
        userDesc = (TextView) findViewById(R.id.tv_user_descript);
        follow_friend_button = (ImageView) findViewById(R.id.follow_friend_button);
        follow_layout = (LinearLayout) findViewById(R.id.follow_layout);
        head_name_layout = (LinearLayout) findViewById(R.id.head_name_layout);
        unread_image = (ImageView) findViewById(R.id.unread_image);
        // A new controller is created on each bind and receives the token client held at that
        // moment.
        videoPlayer = new FunnyVideoController((FrameLayout) findViewById(R.id.funny_video_layout));
        videoPlayer.initData(mOptionsUserIcon,mImageLoader,userForm,mTokenClient);
        // Tapping the video pauses it when the state is 3 and starts it otherwise.
        videoPlayer.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayer.getState()== 3){
                    videoPlayer.pause();
                }else {
                    videoPlayer.start();
                }

            }
        });
        // Pins the name block to the top, both as a child of this FrameLayout and in the gravity
        // of its own children.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        head_name_layout.setLayoutParams(lp);
        head_name_layout.setGravity(Gravity.TOP);
        user_name.setText(userForm.getUser().getNickName());
        userDesc.setText(userForm.getUser().getSignature());
        String iconurl = userForm.getUser().getAvatar();
        mImageLoader.displayImage(iconurl,new CircularImageViewAware(user_img), mOptionsUserIcon);
        // The thumbnail loads only when both the content and its URL are non-null. Otherwise
        // mBgView keeps whatever it already showed.
        if(userForm.getContent()!=null && userForm.getContent().getThumbnailsUrl()!=null){
            String ThumbnailsUrl = userForm.getContent().getThumbnailsUrl();
            mImageLoader.displayImage(ThumbnailsUrl, mBgView,mOptionsContentIcon);
        }
        if(userForm.getUser().getIsNew()==1) {
            unread_image.setVisibility(View.VISIBLE);
        }else {
            unread_image.setVisibility(View.GONE);
        }
        // Both branches apply the same themed background from followbtn_color. Only the activated
        // state and the button drawable differ between followed and not followed.
        if(userForm.isFollowed()){
            follow_layout.setActivated(true);
            TypedValue value = new TypedValue();
            this.mContext.getTheme().resolveAttribute(R.attr.followbtn_color, value, true);
            final int rsid = value.resourceId;
            follow_layout.setBackgroundResource(rsid);
            follow_friend_button.setBackgroundResource(R.drawable.bg_addfriend_followed);

        }else {
            follow_layout.setActivated(false);
            TypedValue value = new TypedValue();
            this.mContext.getTheme().resolveAttribute(R.attr.followbtn_color, value, true);
            final int rsid = value.resourceId;
            follow_layout.setBackgroundResource(rsid);
            follow_friend_button.setBackgroundResource(R.drawable.bg_addfriend_normal);

        }
        follow_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a token client, taps on the follow button are dropped.
                if (mTokenClient!=null) {
                    followClick(AutoScaleMenuItem.this.userForm, mTokenClient);
                }
            }
        });
        head_name_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isNew on the model before opening the profile hides the unread badge
                // the next time this form is bound.
                userForm.getUser().setIsNew(0);
                ProfileActivity.show((BaseActivity)AutoScaleMenuItem.this.mContext, userForm.getUser().getUid());
            }
        });
    }
    /**
     * Chooses unfollow or follow from the model's current state and sends the user's uid. Only a
     * successful response flips isFollowed and restyles follow_layout and the button. The views
     * restyled are the ones found by the most recent setData.
     */
    private void followClick(final FunnyUserForm funnyUser, TokenClient tc){

        if(funnyUser.isFollowed()){
            FunnyUnFollowLoader mFunnyUnFollowLoader = new FunnyUnFollowLoader(tc);
            List<Object> list = new ArrayList<Object>();
            list.add(Long.valueOf(funnyUser.getUser().getUid()));
            // The error callback is empty, so a failed request leaves both the model and the
            // button as they were.
            mFunnyUnFollowLoader.init(new LoadListenner() {
                @Override
                public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

                }

                @Override
                public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                    // The model is updated before the views, so a later setData with this form
                    // shows the new state.
                    funnyUser.setFollowed(false);
                    follow_layout.setActivated(false);
                    TypedValue value = new TypedValue();
                    AutoScaleMenuItem.this.mContext.getTheme().resolveAttribute(R.attr.followbtn_color, value, true);
                    final int rsid = value.resourceId;
                    follow_layout.setBackgroundResource(rsid);
                    follow_friend_button.setBackgroundResource(R.drawable.bg_addfriend_normal);
                }
            },null,list);
            mFunnyUnFollowLoader.loadData(DataLoader.LoadType.RELOAD);
        }else {
            FunnyFollowLoader mFunnyFollowLoader = new FunnyFollowLoader(tc);
            List<Object> list = new ArrayList<Object>();
            list.add(Long.valueOf(funnyUser.getUser().getUid()));
            mFunnyFollowLoader.init(new LoadListenner() {
                @Override
                public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

                }

                @Override
                public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                    funnyUser.setFollowed(true);
                    follow_layout.setActivated(true);
                    TypedValue value = new TypedValue();
                    AutoScaleMenuItem.this.mContext.getTheme().resolveAttribute(R.attr.followbtn_color, value, true);
                    final int rsid = value.resourceId;
                    follow_layout.setBackgroundResource(rsid);
                    follow_friend_button.setBackgroundResource(R.drawable.bg_addfriend_followed);

                }
            },null,list);
            mFunnyFollowLoader.loadData(DataLoader.LoadType.RELOAD);

        }
    }

}
