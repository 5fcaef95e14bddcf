/*
 * Binds one timeline feed row to a SubstanceForm. setData stores the host callbacks and position,
 * then fills the header, video player, description, counters, action button and upload status, and
 * finally setClick attaches the tap handlers. All per-item state lives in this object's fields, so
 * each bind overwrites the last one and detaches the listeners it had put on the previous form.
 * Playback, row removal and keyboard display are handed to host-supplied MessageHelper,
 * DeleteHelper and DeleteUserListHelper callbacks. Network actions are sent through loaders built
 * on the TokenClient given to setData, and their results update or remove list rows.
 */
package com.duanqu.qupai.ui.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.ButtonForm;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.DeleteContent;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.dao.http.loader.RecommendDegreeLoader;
import com.duanqu.qupai.dao.http.loader.SettingNotlookOther;
import com.duanqu.qupai.dao.upload.UploadService;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.dialog.BottomOp;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.dialog.TimelineBottomOpDialog;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.message.PersonalSmsActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.utils.BlackListCover;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.IntentUrlParser;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircleProgressBar;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.internal.ViewCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is created per row view, and the constructor stores it as that view's tag. setData
 * can then be called repeatedly as the view is rebound to different forms, and every method below
 * reads the fields that the most recent setData call left behind.
 */
public class TimelineMessageLayout {

    /**
     * Passed to BottomOp in broComFrameOp so that the bottom menu can call back into this row to
     * delete the item or resume playback.
     */
    BottomEntity bottomentity = new BottomEntity();
    public BlackListCover mBlackListCover = new BlackListCover();
    /**
     * Only the positive confirmation does anything. It removes the user's rows through
     * mDeleteUserListHelper, so that helper must be set before a blacklist dialog is confirmed.
     */
    BlackListCover.BlackCallbackHandler mBlackCallbackHandler = new BlackListCover.BlackCallbackHandler() {
        @Override
        public void onSaveFinish(boolean ret, int type) {
        }

        @Override
        public void onCancel(int type) {

        }

        @Override
        public void onPositive(int type, long uid) {
            mDeleteUserListHelper.deleteUserOnList(uid);
        }
    };

    /**
     * These are the values of displayStyle, which setData copies from its userInfoType argument.
     * setHomeMargin compares against PERSONALSTYLE.
     */
    public static final int HOMESTYLE = 0;
    public static final int PERSONALSTYLE = 1;
    public static final int FRIENDS_START_HANDLER = 1;
    /**
     * These are the key names under which AppGlobalSetting stores the friend-permission tutorial
     * flag and the cid of the row chosen to show it.
     */
    protected static final String FRIENDS_SET_FRIENDS = "com.duanqu.qupai.friends_set_friends";
    protected static final String FRIENDS_SET_FRIENDS_LIMIT_CID = "com.duanqu.qupai.friends_set_friends_limit_cid";
    /**
     * This flag is static, so it is shared by every row in the process. The first friend-of-friend
     * row bound on the home page flips it to false and stores its cid, and later rows never
     * overwrite that cid.
     */
    protected static boolean limit_position = true;
    protected Handler mHandler;
    protected WebView likeAnimaImage;
    protected LinearLayout likeType;
    /**
     * Index of the next like-type icon to animate. Each scale animation increments it when it
     * starts, and it is reset to 0 by createLikeView and by the player's stop callback.
     */
    protected int likeTypeImage;
    protected LikeModel mLikeModel;
    protected LikeTypeView likeTypeView;
    /**
     * isLiked is set by the "like" property listener and isAnimaEnd by the end of likeAnimation.
     * showUserSetLike clears both only once both are true, which pairs one finished animation with
     * one recorded like change.
     */
    protected boolean isLiked;
    protected boolean isAnimaEnd;

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Set from setData's userInfoType argument. It is read only by setHomeMargin.
     */
    protected int displayStyle;

    // define player state code
    static final int AUTO_PLAY = 2;
    public static final int USER_PLAY = 1;
    static final int AUTO_STOP = 4;
    public static final int USER_STOP = 3;

    View view;
    protected Holder holder;
    public Context context;
    /**
     * Supplied by setData. changeRecommendFriend uses it to replace or remove the row at
     * mCurrentPoi, and BottomEntity uses it to remove a deleted row.
     */
    protected DeleteHelper mDelHelper;
    /**
     * Copy of the bound form's like flag and like type. setClick seeds it and the "like" listener
     * refreshes it, and the like button reads it to choose both the animation and the argument
     * passed to LikeModel.like.
     */
    protected boolean mCurrentLike;
    protected int mCurrentType;
    private PropertyChangeListener mLikeListener;
    private PropertyChangeListener mLikeNumListener;
    private PropertyChangeListener mCommentNumListener;
    /**
     * The form that currently holds this row's three property listeners. It lets
     * removeFormListeners detach them from the right object when the row is rebound.
     */
    private SubstanceForm mListenedForm;
    /**
     * The raw position passed to setData, and it may be negative. A negative value selects
     * DETAILPAGE in mCurrentPage, and recommendation and delete callbacks use this index to find
     * the row again.
     */
    protected int mCurrentPoi;
    /**
     * Either DETAILPAGE (5) or HOMEPAGE (6), derived in setData from the sign of mCurrentPoi. It
     * changes what comment taps, row taps, upload errors and play-status positions do.
     */
    protected int mCurrentPage;
    protected DeleteUserListHelper mDeleteUserListHelper;
    protected SinaBindEntry sinaBind;
    protected boolean isHome;
    protected FriendsSendRequest mFriendsSendRequest;
    protected SettingNotlookOther mSettingNotlookOther;
    /**
     * Uid whose indirect-friend icon is suppressed in setUserHead.
     */
    protected static final int QUPAI_OFFICIAL_ID = 1;
    protected static final int ADD_BLACK_LIST = 1;
    /**
     * Sent as the second request parameter when hiding a user's content in LoadNotlookOther.
     */
    protected static final int IS_NOT_LOOKOTHER = 1;
    /**
     * Relation values compared against subscriber.getRelation(). setContent uses it to decide on
     * the tutorial, and setUserHead uses it to decide on the friend icon.
     */
    protected static final int RALATION_FRIENDS_FRIENDS = 2;
    protected static final int INDIRECTEFRIEND = 2;
    protected static final int DETAILPAGE = 5;
    protected static final int HOMEPAGE = 6;

    /**
     * Receives upload progress from UploadService for the key registered in setUploadVideo. It
     * writes only into this row's progress views.
     */
    protected UploadProgress uploadProgress = new UploadProgress() {

        @Override
        public void onProgressUpdate(int progress, String videoKey) {
            // The progress view's tag holds the upload key of the item bound most recently.
            // Progress reported for any other key is dropped, so a rebound row does not show
            // another video's percentage.
            if (holder.uploadprogress != null && videoKey.equals(holder.uploadprogress.getTag())) {
                holder.uploadprogressBar.setProgress(progress);
                holder.uploadProgressText.setText(progress + "%");
            }
        }
    };

    public void setmLikeModel(LikeModel mLikeModel) {
        this.mLikeModel = mLikeModel;
    }

    protected TokenClient tokenClient;

    /**
     * A null view leaves every field, including holder, as null, so none of the binding methods
     * can be used on such an instance.
     */
    public TimelineMessageLayout(View view) {
        if (view != null) {
            this.view = view;
            this.context = view.getContext();
            this.holder = new Holder(view);
            // Storing this object as the view's tag lets code that only holds the row View get
            // back to its TimelineMessageLayout.
            view.setTag(this);
            createLikeView(view);
        }
    }

    public void setSinaBind(SinaBindEntry sinaBind) {
        this.sinaBind = sinaBind;
    }

    public static boolean isLogin() {
        return true;
    }

    public View getView() {
        return view;
    }

    /**
     * Sets an 8dp top margin on the card, except for the first row (mCurrentPoi 0) in
     * PERSONALSTYLE. For example, personal style at position 3 gets the margin, while personal
     * style at position 0 keeps whatever margin it already had.
     */
    public void setHomeMargin() {
        if (holder.card != null && (displayStyle != PERSONALSTYLE || mCurrentPoi != 0)) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.card.getLayoutParams();
            if (lp != null) {
                // The existing LayoutParams object is changed in place rather than replaced.
                lp.topMargin = DensityUtil.dip2px(8);
            }
        }
    }

    /**
     * 创建点赞视图
     */
    protected void createLikeView(View view) {
        // Starting from 0 means the icon chain in likeTypeScaleAnima begins with the first icon of
        // likeTypeView.
        likeTypeImage = 0;
        likeAnimaImage = (WebView) view.findViewById(R.id.content_like_anima_image);
        likeType = (LinearLayout) view.findViewById(R.id.content_like_type);
        likeTypeView = new LikeTypeView(likeType);
    }

    /**
     * 点赞动画
     *
     * @param likeAnimaType 点赞类型
     * @param likeOperation 点赞或取消点赞
     */
    protected void likeAnimation(final int likeAnimaType, final int likeOperation) {
        // Type 0 skips the WebView entirely and marks the animation as finished at once. The like
        // click takes this path when it removes a like.
        if (likeAnimaType == 0) {
            isAnimaEnd = true;
            showUserSetLike(likeAnimaType, likeOperation);
            return;
        }

        // Types 1 to 5 each pick their own SVG asset, and any other non-zero value falls back to
        // the type 1 asset.
        String url = "";
        if (likeAnimaType == 1) {
            url = "file:///android_asset/zan/love/love.svg";
        } else if (likeAnimaType == 2) {
            url = "file:///android_asset/zan/kiss/kiss.svg";
        } else if (likeAnimaType == 5) {
            url = "file:///android_asset/zan/drug/drug.svg";
        } else if (likeAnimaType == 3) {
            url = "file:///android_asset/zan/haha/haha.svg";
        } else if (likeAnimaType == 4) {
            url = "file:///android_asset/zan/cold/cold.svg";
        } else {
            url = "file:///android_asset/zan/love/love.svg";
        }

        // The WebView is made visible but fully transparent. It then appears only after
        // onPageFinished raises the alpha, so a half-loaded page is never shown.
        likeAnimaImage.setVisibility(View.VISIBLE);
        likeAnimaImage.setAlpha(.0f);

        // Each call installs a new client, which replaces the one from an earlier animation on the
        // same row.
        likeAnimaImage.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                likeAnimaImage.setAlpha(1.0f);
                // Two seconds after the page has loaded, the overlay is hidden and the animation
                // is counted as ended. That end is then paired with the like change through
                // showUserSetLike.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeAnimaImage.setVisibility(View.GONE);
                        isAnimaEnd = true;
                        showUserSetLike(likeAnimaType, likeOperation);
                    }
                }, 2000);
                super.onPageFinished(view, url);
            }
        });

        likeAnimaImage.loadUrl(url);
        likeAnimaImage.setBackgroundColor(context.getResources().getColor(R.color.timeline_like_anim_background));
        likeAnimaImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 设置点赞动画后,结束标志
     */
    private void showUserSetLike(int likeAnimaType, int likeOperation) {
        // The two arguments are not read. Both flags are reset only when the animation has ended
        // and a like change has arrived, in either order, so one event alone leaves the other flag
        // waiting for its partner.
        if (isAnimaEnd && isLiked) {
            // 表示一个点赞 的动画结束为一个标志
            isAnimaEnd = false;
            isLiked = false;
        }
    }

    /**
     * 设置点赞图标
     */
    private void setLikeImage(int likeAnimaType) {
        // Maps like types 1 to 5 to their selected drawables. Any other value, including 0, gets
        // the generic selected icon.
        if (likeAnimaType == 1) {
            holder.likeimage.setImageResource(R.drawable.detail_video_love_slected_new);
        } else if (likeAnimaType == 2) {
            holder.likeimage.setImageResource(R.drawable.detail_video_kiss_slected_new);
        } else if (likeAnimaType == 5) {
            holder.likeimage.setImageResource(R.drawable.detail_video_drug_slected_new);
        } else if (likeAnimaType == 3) {
            holder.likeimage.setImageResource(R.drawable.detail_video_haha_slected_new);
        } else if (likeAnimaType == 4) {
            holder.likeimage.setImageResource(R.drawable.detail_video_cold_slected_new);
        } else {
            holder.likeimage.setImageResource(R.drawable.detail_video_like_slected_new);
        }
    }

    /**
     * 在弹幕中加入喜欢点赞信息
     */
    private void addLikeToTanMu(int likeAnimaType, int likeOperation) {
        // The like goes into the player's overlay only when the player reports state 3 or 4. In
        // any other state, or with no player, nothing is added.
        if (holder.videoPlayer != null && (holder.videoPlayer.getState() == 3 || holder.videoPlayer.getState() == 4)) {
            holder.videoPlayer.addLikeToTanMu(likeAnimaType, likeOperation);
        }
    }

    /**
     * 喜欢类型动画音效
     */
    private void playAnimaSound(int likeAnimaType) {
        // A new MediaPlayer is created on each call. The completion listener stops and releases it
        // once the clip ends.
        MediaPlayer mPlayer = new MediaPlayer();
        try {
            // 取得音频资源文件描述符
            AssetFileDescriptor afd = null;
            if (likeAnimaType == 1) {
                afd = context.getAssets().openFd("like/like_type_love.mp3");
            } else if (likeAnimaType == 2) {
                afd = context.getAssets().openFd("like/like_type_kiss.mp3");
            } else if (likeAnimaType == 5) {
                afd = context.getAssets().openFd("like/like_type_drug.mp3");
            } else if (likeAnimaType == 3) {
                afd = context.getAssets().openFd("like/like_type_haha.mp3");
            } else {
                afd = context.getAssets().openFd("like/like_type_cold.mp3");
            }
            // The player is reset, given the music stream and pointed at the asset's byte range
            // inside the APK. It is then prepared synchronously before start.
            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {       // 监听音频播放完的代码
                public void onCompletion(MediaPlayer mp) {
                    if (mPlayer != null) {
                        mPlayer.stop();
                        mPlayer.release();
                    }
                }
            });
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 放大缩小 一个种类的喜欢类型动画
     * animation
     */
    private void likeTypeScaleAnima(final View view) {
        // Each icon first grows from 0.65 to 1.2 scale in 50 ms, then settles from 1.2 to 1.0 in
        // another 50 ms, both at linear speed.
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 0.65f, 1.2f);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 0.65f, 1.2f);
        ObjectAnimator animation1 = ObjectAnimator.ofPropertyValuesHolder(view, pvh1, pvh2);
        animation1.setInterpolator(new LinearInterpolator());
        animation1.setDuration(50);

        PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.0f);
        PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1.0f);
        ObjectAnimator animation2 = ObjectAnimator.ofPropertyValuesHolder(view, pvh3, pvh4);
        animation2.setInterpolator(new LinearInterpolator());
        animation2.setDuration(50);

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
                // The counter is incremented when an icon starts, not when it ends, so by the time
                // an icon finishes the counter already names the next one.
                likeTypeImage++;
            }

            // The animation chains to the icon at the new index while the counter is below 5.
            // Starting from 0 on icon 0, the chain runs icons 0, 1, 2, 3 and 4, and stops after
            // the fifth start sets the counter to 5.
            @Override
            public void onAnimationEnd(Animator animation) {
                // 依次对后续的喜欢类型图标执行动画
                if (likeTypeImage < 5)
                    likeTypeScaleAnima(likeTypeView.getLikeTypeImageView(likeTypeImage));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The grow animation runs first and the settle animation plays after it.
        animSet.play(animation2).after(animation1);
        animSet.start();
    }

    /**
     * Binds the tap on the player view. State 3 pauses the video, and every other state starts
     * this video and records it with the host as the current player.
     */
    protected void setVideoViewClick(final int position) {
        holder.videoPlayer.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the player says the tap may be ignored, the handler returns before it
                // changes playback or play status.
                if (isAllowIgnorePlay()) {
                    return;
                }

                // A pause also clears the host's AUTO_PLAY status, so automatic playback does not
                // restart this video at once.
                if (holder.videoPlayer.getState() == 3) {
                    Log.w("AUTOPLAY", "用户暂停了当前正在播放的视频.");
                    holder.videoPlayer.pause();

                    if (mMessageHelper != null)
                        mMessageHelper.clearPlayStatus(AUTO_PLAY);
                } else {
                    UmengTrackingAgent.getInstance(context).sendEvent("video_manualplay");

                    // If the host is tracking a different player, that player is stopped first, so
                    // two rows never play at the same time through this path.
                    if (mMessageHelper != null && holder.videoPlayer != mMessageHelper.getLastPlayView()) {
                        // 停止之前正在播放的视频.
                        Log.w("AUTOPLAY", "用户点击了非当前视频.停止当前正在播放的视频");
                        mMessageHelper.stopLastPlay();
                    } // end if

                    Log.w("AUTOPLAY", "播放用户点击的视频的视频");
                    holder.videoPlayer.start();
                    if (mMessageHelper != null)
                        mMessageHelper.setPlayStatus(holder.videoPlayer, position, AUTO_PLAY);
                } // end if
            }
        });
    }

    // 由点赞动画触发的点赞事件是被用户设置的
    protected void setIsLikeChangeClick(SubstanceForm sf) {
        // Fires when the form's "like" property changes, for example after LikeModel updates it.
        // It updates the like icon and the cached mCurrentLike and mCurrentType.
        sf.addPropertyChangeListener("like"
                , mLikeListener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent changeEvent) {
                        isLiked = true;

                        SubstanceForm target = (SubstanceForm) changeEvent.getSource();
                        // The old value is unboxed as an int, so the "like" property must be fired
                        // with Integer values. An old value of 0 marks a first like, and any other
                        // value marks a change from one like type to another.
                        int lastLike = (int) changeEvent.getOldValue();
                        int likeType = target.getLikeType();

                        holder.likeimage.setSelected(target.isLike());
                        if (target.isLike()) {
                            UmengTrackingAgent.getInstance(context).sendEvent("video_like");

                            // The second argument is 1 for a new like, 2 for a change of type and
                            // 3 for an unlike. showUserSetLike does not read it.
                            if (lastLike == 0) {
                                showUserSetLike(likeType, 1);
                            } else {
                                showUserSetLike(likeType, 2);
                            }
                        } else {
                            UmengTrackingAgent.getInstance(context).sendEvent("video_unlike");
                            showUserSetLike(0, 3);
                        }

                        // The cache is refreshed from the form, so the next tap on the like button
                        // uses the state the form now reports rather than the state at bind time.
                        mCurrentType = target.getLikeType();
                        mCurrentLike = target.isLike();
                    }
                }
        );
    }

    /**
     * Keeps the like counter in step with the form's "likeNumber" property while this row is bound
     * to that form.
     */
    protected void setLikeNumChangeClick(SubstanceForm sf) {
        sf.addPropertyChangeListener("likeNumber"
                , mLikeNumListener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent event) {
                        SubstanceForm target = (SubstanceForm) event.getSource();
                        // A count of 0 or less shows an empty label rather than "0".
                        holder.likeText.setText(target.getLikeNum() > 0 ? String.valueOf(target.getLikeNum()) : "");
                    }
                }
        );
    }

    /**
     * Opens the bottom operation menu. This happens only when a MessageHelper is set, and playback
     * is stopped first so the menu's dismiss handler can resume it.
     */
    protected void setMoreLayoutClick(final SubstanceForm sf, final int position) {
        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(context).sendEvent("video_more");
                Log.d("Dialog", "点击按钮的时间：" + sf.getShareUrl());

                if (mMessageHelper != null) {
                    mMessageHelper.stopLastPlay();
                    broComFrameOp(position, sf);
                }
            }
        });
    }

    /**
     * Starts the like animation at once, without waiting for the server. The request itself goes
     * through mLikeModel, which must be set with setmLikeModel before the first tap.
     */
    protected void setLikeLayoutClick(final SubstanceForm sf) {
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network, the tap shows a toast and sends nothing.
                if (!CommonDefine.hasNetwork(context)) {
                    ToastUtil.showToast(context, R.string.network_error_msg);
                    return;
                }

                // Choice of animation: if liked with type 1, likeAnimation(0, 3) ends immediately.
                // If liked with another type, the type 1 animation plays with operation 2. If not
                // liked, the type 1 animation plays with operation 1.
                if (mCurrentLike) {
                    if (mCurrentType == 1) {
                        likeAnimation(0, 3);
                    } else {
                        likeAnimation(1, 2);
                    }
                } else {
                    likeAnimation(1, 1);
                }

                // The client is set again on each tap so that the request uses the TokenClient
                // from the latest setData.
                mLikeModel.setmClient(tokenClient);

                // Passes 0 when the cached type is 1 and 1 otherwise. The value comes from
                // mCurrentType as the like listener last left it.
                if (mCurrentType == 1) {
                    mLikeModel.like(sf, view, 0);
                } else {
                    mLikeModel.like(sf, view, 1);
                }

                // The listener is installed after the like call, and both its outcomes only mark
                // the model for update.
                mLikeModel.setmLikeListenner(new LikeModel.LikeListenner() {
                    @Override
                    public void onLikeError(Object o, int actionType, DataLoader.LoadType loadType) {
                        mLikeModel.setUpdate(true);
                    }

                    @Override
                    public void onAddLoadSuccess(Object o, int actionType, DataLoader.LoadType loadType) {
                        mLikeModel.setUpdate(true);
                    }
                });
            }
        });
    }

    /**
     * In the detail page a tap on the comment button opens the keyboard. Elsewhere it stops
     * playback and opens the detail page for this form and position.
     */
    protected void setCommentLayoutClick(final SubstanceForm sf, final int position) {
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(context).sendEvent("video_comment");

                // Upload states 3, -1 and 1 block commenting with a toast. setViewClick applies
                // the same test to the row tap.
                if (sf.getUpload() == 3
                        || sf.getUpload() == -1
                        || sf.getUpload() == 1) {
                    ToastUtil.showToast(context, R.string.message_content);
                    return;
                } // end if

                // mCurrentPage is DETAILPAGE only when setData got a negative position.
                if (DETAILPAGE == mCurrentPage) {
                    if (mMessageHelper != null)
                        mMessageHelper.showKeyboard();
                } else {
                    if (mMessageHelper != null)
                        mMessageHelper.stopLastPlay();
                    TimelineDetailPageActivity.show((Activity) context, sf, 2, position, 0, 0);
                }
            }
        });
    }

    /**
     * The share button is optional in the layout, so nothing is bound when the view is absent.
     */
    protected void setShareLayoutClick(final SubstanceForm sf) {
        if (holder.shareLayout != null) {
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengTrackingAgent.getInstance(context).sendEvent("video_chat");
                    // The context is cast to BaseActivity, so this row must live inside one.
                    PersonalSmsActivity.show((BaseActivity) context, sf);
                }
            });
        }
    }

    /**
     * Refreshes the cached like state first, because the like button and the like listener both
     * read it. After that it rebinds every handler for the current form.
     */
    protected void setClick(final SubstanceForm sf, final int position) {
        mCurrentType = sf.getLikeType();
        mCurrentLike = sf.isLike();

        setVideoViewClick(position);

        // Listeners on the previously bound form are removed before new ones are added. Otherwise
        // that form's changes would keep rewriting this row's icon and counters.
        removeFormListeners();
        // Recorded before the listeners are attached, so the next removeFormListeners call knows
        // which form holds them.
        mListenedForm = sf;
        setIsLikeChangeClick(sf);
        setLikeNumChangeClick(sf);
        setCommentNumChangeClick(sf);
        setMoreLayoutClick(sf, position);
        setLikeLayoutClick(sf);
        setLimitTutorialDeleteClick();
        setShareLayoutClick(sf);
        setCommentLayoutClick(sf, position);
        setViewClick(sf, position);
    }

    /**
     * The close icon on the friend-permission tutorial saves the flag as false and hides the
     * tutorial.
     */
    protected void setLimitTutorialDeleteClick() {
        holder.friends_limit_tutorial_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFriendsLimit();
            }
        });
    }

    /**
     * A tap anywhere on the row opens the item. It does nothing in the detail page and for upload
     * states 3, -1 and 1.
     */
    protected void setViewClick(final SubstanceForm sf, final int position) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(context).sendEvent("video_detail");

                if (DETAILPAGE == mCurrentPage
                        || sf.getUpload() == 3
                        || sf.getUpload() == -1
                        || sf.getUpload() == 1) {
                    return;
                } // end if

                if (mMessageHelper != null)
                    mMessageHelper.stopLastPlay();

                // A cid of -1 opens the author's profile instead of the detail page. setData also
                // hides the player for such items.
                if (sf.getCid() == -1) {
                    ProfileActivity.show((Activity) context, sf.getSubscriber().getUid());
                } else {
                    TimelineDetailPageActivity.show((Activity) context, sf, 1, position, 0, 0);
                }

            }
        });
    }

    /**
     * Takes this row's like and count listeners off the form it was last bound to, so a reused
     * row follows only its current item.
     */
    protected void removeFormListeners() {
        if (mListenedForm != null) {
            mListenedForm.removePropertyChangeListener("like", mLikeListener);
            mListenedForm.removePropertyChangeListener("likeNumber", mLikeNumListener);
            mListenedForm.removePropertyChangeListener("commentNumber", mCommentNumListener);
            mListenedForm = null;
        }
        mLikeListener = mLikeNumListener = mCommentNumListener = null;
    }

    /**
     * Keeps the comment counter in step with the form's "commentNumber" property. As with likes, 0
     * or less shows an empty label.
     */
    protected void setCommentNumChangeClick(SubstanceForm sf) {
        sf.addPropertyChangeListener("commentNumber", mCommentNumListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                SubstanceForm target = (SubstanceForm) event.getSource();
                holder.commentText.setText(target.getCommentNum() > 0 ? String.valueOf(target.getCommentNum()) : "");

            }
        });
    }

    /**
     * The stored flag is global, so after it is cleared no row shows the tutorial again.
     * isFirstSetFirends then returns false.
     */
    protected void setFriendsLimit() {
        // 将好友权限 对应数据 设置为false
        setFirstSetFirends(context, false);
        holder.friends_limit_tutorial.setVisibility(View.GONE);
    }

    /**
     * The header is hidden for recommended items (getRecommend() == 1) and vague items. Otherwise
     * it is shown and filled by setUserHead.
     */
    protected void setCommonHolder(CommonHolder holder, SubstanceForm substance, ImageLoader imageLoader, DisplayImageOptions headOptions, int position) {

        if (substance.getRecommend() == 1 || substance.isVague() == true) {
            holder.setVisible(View.GONE);
        } else {
            holder.setVisible(View.VISIBLE);
            setUserHead(substance, imageLoader, headOptions, holder);
        }
    }

    /**
     * Shows the upload controls for one of the states -1, 0, 1, 2 or 3, plus a fallback for any
     * other value. The -1 and 3 branches let a tap on the upload button retry the upload.
     */
    protected void setUploadVideo(final SubstanceForm substance) {

        int upload = substance.getUpload();
        String uploadKey = substance.getUploadKey();

        // A null key becomes the empty string, so the progress listener calls and the
        // progress-view tag below always get a non-null key.
        if (uploadKey == null) {
            uploadKey = "";
        }

        // State -1: the retry button and delay marker are shown, the progress view is hidden and
        // reset to 0%, and the post time is hidden.
        if (upload == -1) { //上传失败
            holder.daichuan.setVisibility(View.VISIBLE);
            holder.uploadDelay.setVisibility(View.VISIBLE);
            holder.uploadprogress.setVisibility(View.GONE);
            holder.uploadprogressBar.setProgress(0);
            holder.uploadProgressText.setText("0%");
            holder.tweetTime.setVisibility(View.GONE);
            holder.daichuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUploadPersonalVideo(substance);
                }
            });
        } else if (upload == 2) { // 上传成功
            // State 2: the upload controls are hidden, and the tag is cleared so late progress
            // callbacks no longer match this row. The time is shown and the listener for this key
            // is unregistered.
            holder.daichuan.setVisibility(View.GONE);
            holder.uploadprogressBar.setProgress(0);
            holder.uploadProgressText.setText("0%");
            holder.uploadprogress.setVisibility(View.GONE);
            holder.uploadprogress.setTag(null);
            holder.tweetTime.setVisibility(View.VISIBLE);
            UploadService.getInstance().unRegistUploadProgressListener(uploadKey);
        } else if (upload == 3) {

            // State 3 looks the same as state -1, but it also unregisters any progress listener
            // for the key before offering a retry.
            holder.daichuan.setVisibility(View.VISIBLE);
            holder.uploadDelay.setVisibility(View.VISIBLE);
            holder.tweetTime.setVisibility(View.GONE);
            holder.uploadprogress.setVisibility(View.GONE);
            holder.uploadprogressBar.setProgress(0);
            holder.uploadProgressText.setText("0%");
            UploadService.getInstance().unRegistUploadProgressListener(uploadKey);
            holder.daichuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUploadPersonalVideo(substance);
                }
            });
        } else if (upload == 0) {
            // State 0 hides the retry button and resets progress. The time is shown only when
            // there is no action button, because rows with a button hide the time in setContent.
            holder.daichuan.setVisibility(View.GONE);
            if (substance.getButton() == null) {
                holder.tweetTime.setVisibility(View.VISIBLE);
            }
            holder.uploadprogressBar.setProgress(0);
            holder.uploadProgressText.setText("0%");
        } else if (upload == 1) {

            // State 1: the progress view is shown and tagged with the key. If the service is
            // already uploading this key, the row subscribes to its progress; otherwise the
            // service is started.
            holder.daichuan.setVisibility(View.VISIBLE);
            holder.uploadDelay.setVisibility(View.GONE);
            holder.tweetTime.setVisibility(View.GONE);
            holder.uploadprogress.setVisibility(View.VISIBLE);
            holder.uploadprogress.setTag(uploadKey);

            if (UploadService.getInstance().isVideoUploading(uploadKey)) {
                UploadService.getInstance().registUploadProgressListener(uploadKey, uploadProgress);
            } else {
                UploadService.getInstance().start();
            }

        } else {
            // For any other upload value, the retry button and delay marker are shown without a
            // click handler, and the progress view is hidden.
            holder.daichuan.setVisibility(View.VISIBLE);
            holder.tweetTime.setVisibility(View.GONE);
            holder.uploadDelay.setVisibility(View.VISIBLE);
            holder.uploadprogress.setVisibility(View.GONE);
        }

    }

    /**
     * When UploadService accepts the form, the retry button is swapped for the progress view. When
     * it refuses, the toast differs between the home page and other pages.
     */
    protected void startUpload(SubstanceForm substance) {
        if (UploadService.getInstance().start(substance)) {// 启动上传

            holder.daichuan.setVisibility(View.GONE);
            holder.uploadprogress.setVisibility(View.VISIBLE);

        } else {
            if (HOMEPAGE == mCurrentPage) {
                ToastUtil.showToast(context, R.string.msg_upload_limit);
            } else {
                ToastUtil.showToast(context, R.string.msg_upload_failed);
            }
        }
    }

    private void startUploadPersonalVideo(final SubstanceForm substance) {

        // Wi-Fi uploads at once. A mobile connection first asks for confirmation, and any other
        // state, including no network, shows the network error toast.
        int type = CommonDefine.getNetWorkState(context);

        if (type == ConnectivityManager.TYPE_WIFI) {
            startUpload(substance);
        } else if (type == ConnectivityManager.TYPE_MOBILE) {

            // The dialog's positive button calls startUpload. Cancelling leaves the item
            // unchanged.
            MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.common_network_promptmsg, "",
                    R.string.common_goon_funn, -1, R.string.common_cancel, null,
                    true);

            dialog.setPositiveClick(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    startUpload(substance);
                }
            });
            // The context is cast to FragmentActivity to obtain a fragment manager. The same cast
            // is used for the other dialogs in this class.
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");

        } else {
            ToastUtil.showToast(context, R.string.network_error_msg);
        }

    }

    /**
     * The player is set up for every item. Description, counters, action button, upload status,
     * share visibility and click handlers are bound only when the form is not vague.
     */
    protected void setContent(final SubstanceForm substance, ImageLoader imageLoader, DisplayImageOptions previewOptions,
                              DisplayImageOptions vaguePreviewOptions, int position, int padfrom) {

        setVideo(substance, holder, imageLoader, previewOptions, vaguePreviewOptions, position, padfrom);

        if (substance.isVague() == false) {

            String location = substance.getLocation();
            String description = substance.getDescription();
            int isPrivate = substance.getIsPrivate();

            if (!TextUtils.isEmpty(description)) {
                holder.channelTweetTxt.setVisibility(View.VISIBLE);
                ChannalTextAid mTextAid = new ChannalTextAid();
                // A new ChannalTextAid is built for each bind to format the description into the
                // text view.
                mTextAid.setTextSpan(description, holder.channelTweetTxt);
            } else {
                holder.channelTweetTxt.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(location)) {
                holder.videolocation.setVisibility(View.VISIBLE);
                holder.videolocation.setText(location);
            } else {
                holder.videolocation.setVisibility(View.GONE);
            }

            // isPrivate 0 hides the privacy label. A value of 1 shows the private text in the
            // activated state, and any other value shows the public text without it.
            if (0 == isPrivate) {
                holder.video_home_state_text.setVisibility(View.GONE);
            } else {
                holder.video_home_state_text.setVisibility(View.VISIBLE);
                holder.video_home_state_text.setEnabled(true);
                if (1 == isPrivate) {
                    holder.video_home_state_text.setText(R.string.detail_page_video_private);
                    holder.video_home_state_text.setActivated(true);
                } else {
                    holder.video_home_state_text.setText(R.string.detail_page_video_public);
                    holder.video_home_state_text.setActivated(false);
                }
            }

            // The description container is hidden only when all three of its children are gone, so
            // an item with only a location still shows it.
            if (holder.video_home_state_text.getVisibility() == View.GONE
                    && holder.channelTweetTxt.getVisibility() == View.GONE
                    && holder.videolocation.getVisibility() == View.GONE) {
                holder.videoDescLayout.setVisibility(View.GONE);
            } else {
                holder.videoDescLayout.setVisibility(View.VISIBLE);
            }

            // Counters are written directly from the form here. After setClick, the property
            // listeners keep them current.
            holder.likeimage.setSelected(substance.isLike());
            holder.likeText.setText(substance.getLikeNum() > 0 ? String.valueOf(substance.getLikeNum()) : "");
            holder.commentText.setText(substance.getCommentNum() > 0 ? String.valueOf(substance.getCommentNum()) : "");

            // The tutorial can appear only on the home page, for a friend-of-friend author, and
            // while the global first flag is still true. In every other case it is hidden.
            if (isHome) {
                if (substance.getSubscriber().getRelation() == RALATION_FRIENDS_FRIENDS) {
                    if (isFirstSetFirends(context) == true) {
                        Log.d("setContent", "position" + position
                                + " substanceform.getCid()" + substance.getCid());
                        // The first row that qualifies in this process stores its cid. For
                        // example, if rows with cid 40 and then cid 55 qualify, 40 is stored and
                        // only the row bound to cid 40 shows the tutorial.
                        if (limit_position) {
                            limit_position = false;
                            setFirstSetFirendsCid(context, substance.getCid());
                        }
                        // A row whose cid differs from the stored one hides the tutorial, so
                        // rebinding a view to another item clears it.
                        if (isFirstSetFirendsCid(context) == substance.getCid()) {
                            if (isFirstSetFirends(context) == true) {
                                holder.friends_limit_tutorial.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.friends_limit_tutorial.setVisibility(View.GONE);
                        }

                    } else {
                        holder.friends_limit_tutorial.setVisibility(View.GONE);
                    }
                } else {
                    holder.friends_limit_tutorial.setVisibility(View.GONE);
                }
            } else {
                holder.friends_limit_tutorial.setVisibility(View.GONE);
            }


            // Items with an action button show the button instead of the tutorial and the post
            // time. setTypeButton chooses which button layout is visible.
            if (substance.getButton() != null) {
                setTypeButton(substance.getButton().getType(), substance.getButton());
                holder.friends_limit_tutorial.setVisibility(View.GONE);
                holder.tweetTime.setVisibility(View.GONE);
                // The default and link button handlers are identical. Each turns the button's URL
                // into an Intent and either starts it or, for the "record" target, opens a
                // recording session that continues with that Intent.
                holder.layout_type_defaut.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!TextUtils.isEmpty(substance.getButton().getUrl())) {
                            Intent intent = IntentUrlParser.handleMessage(context, substance.getButton().getUrl(), true);

                            String url = substance.getButton().getUrl().replace("qupai://", "");

                            if (url.indexOf("?") != -1) {

                                String strUri = url.substring(0, url.indexOf("?"));

                                Uri uri = Uri.parse(url);

                                if (TextUtils.equals("record", strUri)) {


                                    int mv = -1;
                                    int dt = -1;

                                    // A missing parameter defaults to -1. A non-numeric mv throws
                                    // before dt is read, so both stay -1.
                                    try {
                                        mv = Integer.valueOf(uri.getQueryParameter("mv") == null ? "-1" : uri.getQueryParameter("mv"));

                                        dt = Integer.valueOf(uri.getQueryParameter("dt") == null ? "-1" : uri.getQueryParameter("dt"));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The recording request carries the parsed mv and dt and gets
                                    // the button's Intent as the next step after recording.
                                    VideoSessionRequests.videoRequest().setDefaultMV(mv).
                                            setDefaultDIYOverlayGroup(dt).
                                            setNextIntent(intent).startForResult(((Activity) context),
                                            65288);

                                } else {

                                    context.startActivity(intent);
                                }

                            } else {

                                String strUri = url;

                                if (TextUtils.equals("record", strUri)) {

                                    VideoSessionRequests.videoRequest().setNextIntent(intent)
                                            .startForResult(((Activity) context),
                                                    65288);

                                } else {

                                    context.startActivity(intent);
                                }
                            }
                        }

                    }
                });

                // Same URL handling as the default button, attached to the link-style button.
                holder.layout_type_link.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!TextUtils.isEmpty(substance.getButton().getUrl())) {
                            Intent intent = IntentUrlParser.handleMessage(context, substance.getButton().getUrl(), true);

                            String url = substance.getButton().getUrl().replace("qupai://", "");

                            if (url.indexOf("?") != -1) {

                                String strUri = url.substring(0, url.indexOf("?"));

                                Uri uri = Uri.parse(url);

                                if (TextUtils.equals("record", strUri)) {


                                    int mv = -1;
                                    int dt = -1;

                                    try {
                                        mv = Integer.valueOf(uri.getQueryParameter("mv") == null ? "-1" : uri.getQueryParameter("mv"));

                                        dt = Integer.valueOf(uri.getQueryParameter("dt") == null ? "-1" : uri.getQueryParameter("dt"));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    VideoSessionRequests.videoRequest().setDefaultMV(mv).
                                            setDefaultDIYOverlayGroup(dt).
                                            setNextIntent(intent).startForResult(((Activity) context),
                                            65288);

                                } else {

                                    context.startActivity(intent);
                                }

                            } else {

                                String strUri = url;

                                if (TextUtils.equals("record", strUri)) {

                                    VideoSessionRequests.videoRequest().setNextIntent(intent)
                                            .startForResult(((Activity) context),
                                                    65288);

                                } else {

                                    context.startActivity(intent);
                                }
                            }
                        }

                    }
                });

            } else {
                // With no action button, all three button layouts are hidden and the post time is
                // shown.
                holder.layout_type_defaut.setVisibility(View.GONE);
                holder.layout_type_link.setVisibility(View.GONE);
                holder.layout_type_near.setVisibility(View.GONE);

                holder.tweetTime.setVisibility(View.VISIBLE);
            }

            // Runs after the button branch, so the upload state can hide the time again for items
            // that are not yet uploaded.
            setUploadVideo(substance);

            /*
             * 输出是否显示分享信息
             *
             * 1、有token
             * 2、登录用户与作品用户不为0或同一个人
             */
            TokenManager tm = tokenClient.getTokenManager();
            // Share is shown only when a logged-in uid exists, is not 0 and differs from the
            // author's. If the token manager or user form is missing, the visibility is left as
            // the previous bind set it.
            if (tm != null) {
                UserForm uf = tm.getUserForm();
                if (uf != null) {
                    long myUid = uf.getUid();
                    if (myUid != 0 && myUid != substance.getSubscriber().getUid()) {
                        holder.shareLayout.setVisibility(View.VISIBLE);
                    } else {

                        holder.shareLayout.setVisibility(View.GONE);
                    }
                }
            }

            // The click handlers are bound last, once the views they touch have been configured
            // for this item.
            setClick(substance, position);
        }
    }

    /**
     * Types 1, 4 and 5 show the default layout and types 2 and 3 the link layout, both with the
     * button's text. Type 6 shows the nearby layout with text and mark, and type 8 hides all three
     * and shows the friend-recommend text.
     */
    protected void setTypeButton(int type, ButtonForm buttonForm) {

        switch (type) {
            case 1:
                holder.layout_type_defaut.setVisibility(View.VISIBLE);
                holder.layout_type_link.setVisibility(View.GONE);
                holder.layout_type_near.setVisibility(View.GONE);
                holder.tv_firends_recommnd.setVisibility(View.GONE);
                holder.tv_type_default.setText(buttonForm.getText());
                break;
            case 2:
                holder.layout_type_defaut.setVisibility(View.GONE);
                holder.layout_type_link.setVisibility(View.VISIBLE);
                holder.layout_type_near.setVisibility(View.GONE);
                holder.tv_firends_recommnd.setVisibility(View.GONE);
                holder.tv_type_link.setText(buttonForm.getText());
                break;
            case 3:
                holder.layout_type_defaut.setVisibility(View.GONE);
                holder.layout_type_link.setVisibility(View.VISIBLE);
                holder.layout_type_near.setVisibility(View.GONE);
                holder.tv_firends_recommnd.setVisibility(View.GONE);
                holder.tv_type_link.setText(buttonForm.getText());
                break;
            case 4:
                holder.layout_type_defaut.setVisibility(View.VISIBLE);
                holder.layout_type_link.setVisibility(View.GONE);
                holder.layout_type_near.setVisibility(View.GONE);
                holder.tv_firends_recommnd.setVisibility(View.GONE);
                holder.tv_type_default.setText(buttonForm.getText());
                break;
            case 5:
                holder.layout_type_defaut.setVisibility(View.VISIBLE);
                holder.layout_type_link.setVisibility(View.GONE);
                holder.layout_type_near.setVisibility(View.GONE);
                holder.tv_firends_recommnd.setVisibility(View.GONE);
                holder.tv_type_default.setText(buttonForm.getText());
                break;
            case 6:
                holder.layout_type_defaut.setVisibility(View.GONE);
                holder.layout_type_link.setVisibility(View.GONE);
                holder.layout_type_near.setVisibility(View.VISIBLE);
                holder.tv_firends_recommnd.setVisibility(View.GONE);
                holder.tv_type_near.setText(buttonForm.getText());
                holder.tv_type_near_mark.setText(buttonForm.getMark());
                break;
            // For type 8 only the recommend label is shown. The hidden mark view is not shown
            // again by the other cases here.
            case 8:
                holder.layout_type_defaut.setVisibility(View.GONE);
                holder.layout_type_link.setVisibility(View.GONE);
                holder.layout_type_near.setVisibility(View.GONE);
                holder.tv_firends_recommnd.setText(buttonForm.getText());
                holder.tv_firends_recommnd.setVisibility(View.VISIBLE);
                holder.tv_type_near_mark.setVisibility(View.GONE);
                break;
            // Unlisted types change nothing, so a rebound row keeps the button layout from its
            // previous item.
            default:
                break;
        }


    }

    // 设置是否是第一次设置了好友权限
    public static void setFirstSetFirends(Context context, boolean value) {
        // The value is saved globally through AppGlobalSetting and shared by all rows and later
        // runs.
        new AppGlobalSetting(context).saveGlobalConfigItem(FRIENDS_SET_FRIENDS, value);
    }

    // 是否第一次设置好友权限
    public static boolean isFirstSetFirends(Context context) {
        // Defaults to true, so the tutorial is eligible until someone closes it.
        boolean isFirst = new AppGlobalSetting(context).getBooleanGlobalItem(FRIENDS_SET_FRIENDS, true);
        return isFirst;
    }

    /**
     * Stores the cid of the one row that may show the friend-permission tutorial.
     */
    public static void setFirstSetFirendsCid(Context context, long value) {
        new AppGlobalSetting(context).saveGlobalConfigItem(FRIENDS_SET_FRIENDS_LIMIT_CID, value);
    }

    public static long isFirstSetFirendsCid(Context context) {
        // Returns -1 when no cid has been stored yet.
        long bool = new AppGlobalSetting(context).getLongGlobalItem(FRIENDS_SET_FRIENDS_LIMIT_CID, -1L);

        Log.d("setContent", "bool" + bool);
        return bool;
    }

    /**
     * For type 8 buttons, the mark field drives the forward line. Otherwise the remark is shown
     * and the trailing label is hidden.
     */
    protected void setFriendsRecommend(SubstanceForm sf, CommonHolder holder, String remark) {
        if (sf.getButton().getType() == 8) {  //  设置推荐好友时的文字显示
            // The forward info width is switched to wrap content for the recommend text.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.videoforwardinfo.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.videoforwardinfo.setLayoutParams(lp);
            // The mark is split on '|'. For example, "Amy|a|b|3" gives "Amy" as the name and "3"
            // as the count. When the name is too long, at least four fields are needed, or the
            // index 3 read fails.
            String[] param = sf.getButton().getMark().toString().trim().split("\\|");

            holder.videoforwardfrom.setText(param[0]);
            // Too long means the name plus the interest suffix would not fit in the text width.
            // The long form then shows the count after a fixed prefix instead of the suffix.
            boolean isTooLong = MeasureStrWidth(param[0]);

            if (isTooLong) {
                holder.tv_firends_recommnd_end.setText("等" + param[3]);
                holder.tv_firends_recommnd_end.setVisibility(View.VISIBLE);
            } else {
                // Sex 0 chooses the male-form suffix, and any other value chooses the female form.
                if (sf.getSubscriber().getSex() == 0) {
                    holder.tv_firends_recommnd_end.setText(R.string.home_friends_recommend_maninterestd);
                } else {
                    holder.tv_firends_recommnd_end.setText(R.string.home_friends_recommend_womaninterestd);
                }
                holder.tv_firends_recommnd_end.setVisibility(View.VISIBLE);
            }
        } else {
            holder.videoforwardfrom.setText(remark);
            holder.tv_firends_recommnd_end.setVisibility(View.GONE);
        }
    }

    // 测量TextVeiw显示文字的长度
    private boolean MeasureStrWidth(String str) {
        String value = "";
        // The measured text is the name with the male-form suffix appended, drawn at 15sp.
        value = str + context.getResources().getString(R.string.home_friends_recommend_maninterestd);
        Paint pFont = new Paint();
        pFont.setTextSize(DataUtils.sp2px(context, 15f));
        float width = pFont.measureText(value);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int ScreenWidth = wm.getDefaultDisplay().getWidth();
        // The space left for the text is the screen width minus dip2px(72) plus 92 pixels. For
        // example, if dip2px(72) gives 216 on a 1080-pixel screen, the limit is 1080 - 308 = 772
        // pixels.
        int otherWidth = DataUtils.dip2px(context, 72) + 92;
        int contentWidth = ScreenWidth - otherWidth;
        if ((int) width > contentWidth) {
            return true;
        }
        return false;

    }

    /**
     * Fills the header: time, avatar, gender, display name, forward line and friend icon. It also
     * binds taps on the avatar, the name and the friend icon.
     */
    protected void setUserHead(final SubstanceForm substanceform, ImageLoader imageLoader, DisplayImageOptions options, CommonHolder holder) {

        AppGlobalSetting sp = new AppGlobalSetting(context);
        long uploadTime = substanceform.getUploadTime();
        // The post time is formatted relative to the stored refresh time. Off the home page it is
        // overwritten below by longToDate.
        CommonDefine.SetTime(uploadTime, sp.getRefreshTime(), holder.tweetTime);
        final SubscriberForm subscriber = substanceform.getSubscriber();
        imageLoader.displayImage(subscriber.getAvatar(), new CircularImageViewAware(this.holder.userIcon), options);

        // Captured for the friend icon's dialog: 0 when the item has no action button, 1 when it
        // has one.
        final int friend_limit_type = substanceform.getButton() == null ? 0 : 1;
        final int gender = subscriber.getSex();

        // A negative sex disables the gender icon. Otherwise the icon is enabled and activated
        // only for sex 1.
        if (gender < 0) {
            holder.gender.setEnabled(false);
        } else {
            holder.gender.setEnabled(true);
            holder.gender.setActivated(subscriber.getSex() == 1);
        }

        // A non-empty memo from the subscriber is shown instead of the nickname.
        String removeName = subscriber.getMemo();

        if (TextUtils.isEmpty(removeName)) {
            holder.userAccount.setText(subscriber.getNickName());
        } else {
            holder.userAccount.setText(removeName);
        }
        String remark = subscriber.getRemark();//标识--谁谁谁赞过

        // The forward line is shown when there is a remark. Without a remark it is shown only for
        // button items outside the detail page, and then setFriendsRecommend fills it.
        if (TextUtils.isEmpty(remark)) {
            if (substanceform.getButton() != null && DETAILPAGE != mCurrentPage) {// 好友推荐
                holder.videoforwardinfo.setVisibility(View.VISIBLE);
                setFriendsRecommend(substanceform, holder, remark);
            } else {
                holder.videoforwardinfo.setVisibility(View.GONE);
            }
        } else {
            holder.videoforwardinfo.setVisibility(View.VISIBLE);

            if (substanceform.getButton() != null && DETAILPAGE != mCurrentPage) {//好友推荐
                setFriendsRecommend(substanceform, holder, remark);
            } else {//  标识--- 谁谁谁赞过
                holder.videoforwardfrom.setText(remark);
                holder.tv_firends_recommnd_end.setVisibility(View.GONE);
            }

        }
        // On the home page, the friend icon appears for type 8 buttons, or for indirect friends
        // other than uid 1. The time padding is cleared for indirect friends and set to 9dp for
        // everyone else.
        if (isHome) {

            if (substanceform.getButton() != null) {  //  设置好友推荐图标的显示  Button
                if (substanceform.getButton().getType() == 8) {
                    holder.home_friend_limit.setVisibility(View.VISIBLE);
                } else {
                    holder.home_friend_limit.setVisibility(View.GONE);
                }
            }
            //  设置是否显示 间接 好友得标志
            else if (subscriber.getRelation() == INDIRECTEFRIEND) {
                holder.tweetTime.setPadding(0, 0, 0, 0);
                if (subscriber.getUid() != QUPAI_OFFICIAL_ID) { //  官方账号不显示图标
                    holder.home_friend_limit.setVisibility(View.VISIBLE);
                } else {
                    holder.home_friend_limit.setVisibility(View.GONE);
                }
            } else {
                holder.tweetTime.setPadding(0, 0, DensityUtil.dip2px(9), 0);
                holder.home_friend_limit.setVisibility(View.GONE);
            }

        } else {
            // Off the home page the friend icon is always hidden and the time is reformatted as a
            // date.
            CommonDefine.longToDate(substanceform.getUploadTime(), holder.tweetTime);
            holder.tweetTime.setPadding(0, 0, DensityUtil.dip2px(9), 0);
            holder.home_friend_limit.setVisibility(View.GONE);
        }

        // Avatar and name taps both stop playback and open the author's profile. Only the avatar
        // tap sends the video_avatar event.
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengTrackingAgent.getInstance(context).sendEvent("video_avatar");
                if (substanceform.getButton() != null) {
                    if (substanceform.getButton().getType() == 8)
                        UmengTrackingAgent.getInstance(context).sendEvent("frirec_homepage");
                }
                if (mMessageHelper != null)
                    mMessageHelper.stopLastPlay();
                ProfileActivity.show((BaseActivity) context, subscriber.getUid());
            }
        });
        holder.userAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (substanceform.getButton() != null) {
                    if (substanceform.getButton().getType() == 8)
                        UmengTrackingAgent.getInstance(context).sendEvent("frirec_homepage");
                }
                if (mMessageHelper != null)
                    mMessageHelper.stopLastPlay();
                ProfileActivity.show((BaseActivity) context, subscriber.getUid());
            }
        });

        // The friend icon opens the friend-permission or recommendation dialog, using the button
        // flag captured when the row was bound.
        holder.home_friend_limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showFriendLimitDialog(friend_limit_type, gender, subscriber);
            }
        });

    }

    /**
     * Builds one of two option dialogs and maps each item index to an action on the subscriber's
     * uid.
     */
    private void showFriendLimitDialog(int friend_limit_type, int gender, final SubscriberForm subscriber) {

        MyDialogFragment dialog;
        // Type 0 first closes the tutorial for good, then offers add friend, stop seeing (worded
        // by gender) and blacklist as items 0, 1 and 2.
        if (friend_limit_type == 0) {// 间接好友权限
            //将好友权限 的引导条关闭
            setFriendsLimit();
            String name3 = "";
            Log.d("tag", "" + gender);
            if (gender == 0) {
                name3 = context.getResources().getString(R.string.profile_menu_dialog_notlookman);
            } else {
                name3 = context.getResources().getString(R.string.profile_menu_dialog_notlookwoman);
            }
            String[] name = {context.getResources().getString(R.string.profile_menu_dialog_addfriends)
                    , name3, context.getResources().getString(R.string.profile_menu_dialog_addblacklist)//加入黑名单
            };
            dialog = MyDialogFragment.newInstance(R.string.profile_menu_dialog_limittitle,//好友权限
                    -1, "",
                    -1, -1, -1, name, true);
            dialog.setOnItemClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {//加好友
                        SendAddFriendRequest(subscriber.getUid());
                    } else if (which == 1) {//不看他的
                        LoadNotlookOther(subscriber.getUid());
                    } else if (which == 2) {//加入黑名单
                        mBlackListCover.startChangeUserCover(context, mBlackCallbackHandler, tokenClient,
                                subscriber.getUid(), ADD_BLACK_LIST);
                    }
                }
            });

        } else {
            // Type 1 offers add friend, change batch and pass as items 0, 1 and 2. Item 3 is
            // cancel and has no handler branch.
            UmengTrackingAgent.getInstance(context).sendEvent("frirec_more");
            String[] name = {context.getResources().getString(R.string.profile_menu_dialog_addfriends)
                    , context.getResources().getString(R.string.home_friends_recommend_changfriends)
                    , context.getResources().getString(R.string.home_friends_recommend_donotfriends)
                    , context.getResources().getString(R.string.common_cancel)
            };
            dialog = MyDialogFragment.newInstance(-1,
                    -1, "",
                    -1, -1, -1, name, true);
            dialog.setOnItemClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {//加好友
                        UmengTrackingAgent.getInstance(context).sendEvent("frirec_more_addfri");
                        SendAddFriendRequest(subscriber.getUid());
                    } else if (which == 1) {//换一批
                        UmengTrackingAgent.getInstance(context).sendEvent("frirec_more_change");
                        changeRecommendFriend(subscriber.getUid(), false);
                    } else if (which == 2) {//过掉
                        UmengTrackingAgent.getInstance(context).sendEvent("frirec_more_pass");
                        changeRecommendFriend(subscriber.getUid(), true);
                    }
                }
            });
        }
        // The dialog is shown on the activity's fragment manager with no tag.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }


    //加好友
    private void SendAddFriendRequest(long address) {
        // Nothing is sent when there is no token manager. The request parameters are just the
        // target uid.
        if (tokenClient.getTokenManager() != null) {
            mFriendsSendRequest = new FriendsSendRequest(tokenClient);
            List<Object> p = new ArrayList<Object>();
            p.add(address);
            mFriendsSendRequest.init(new LoadListenner() {

                @Override
                public void onLoadError(int state, Object obj, DataLoader.LoadType operation) {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.profile_send_friendfailed));
                }

                @Override
                public void onLoadEnd(Object data, int state, DataLoader.LoadType operation) {
                    // The success toast appears only for HTTP 200. Other completed states show
                    // nothing, and load errors show the failure toast.
                    if (state == HttpURLConnection.HTTP_OK) {
                        ToastUtil.showToast(context, context.getResources().getString(R.string.profile_addfriend_send));
                    }
                }

            }, null, p);
            mFriendsSendRequest.loadData(DataLoader.LoadType.RELOAD);
        }
    }

    //不看他的
    private void LoadNotlookOther(final long address) {
        // Parameters are the uid and IS_NOT_LOOKOTHER. Any completed load removes that user's rows
        // through mDeleteUserListHelper, whatever its state value.
        if (tokenClient.getTokenManager() != null) {
            mSettingNotlookOther = new SettingNotlookOther(tokenClient);
            List<Object> p = new ArrayList<Object>();
            p.add(address);
            p.add(IS_NOT_LOOKOTHER);
            mSettingNotlookOther.init(new LoadListenner() {

                @Override
                public void onLoadError(int state, Object obj, DataLoader.LoadType operation) {

                }

                @Override
                public void onLoadEnd(Object data, int state, DataLoader.LoadType operation) {
                    mDeleteUserListHelper.deleteUserOnList(address);
                }

            }, null, p);
            mSettingNotlookOther.loadData(DataLoader.LoadType.RELOAD);
        }
    }

    /**
     * Holds the last recommendation loader so it stays referenced while its request is running.
     */
    protected RecommendDegreeLoader mRecommendDegree;

    //换一批+过掉所有
    private void changeRecommendFriend(long address, final boolean isAll) {
        // The second parameter is the uid again when passing on the whole batch, and an empty
        // string when only changing it.
        if (tokenClient.getTokenManager() != null) {
            mRecommendDegree = new RecommendDegreeLoader(tokenClient);
            List<Object> p = new ArrayList<Object>();
            p.add(address);
            if (isAll) {
                p.add(address);
            } else {
                p.add("");
            }
            mRecommendDegree.init(new LoadListenner() {

                @Override
                public void onLoadError(int state, Object obj, DataLoader.LoadType operation) {

                }

                @Override
                public void onLoadEnd(Object data, int state, DataLoader.LoadType operation) {
                    // With no data, a pass removes this row and a change shows a failure toast.
                    // With data, the row at mCurrentPoi is replaced by the returned IndexForm.
                    if (data == null) {
                        if (isAll) {//没有数据从列表删除
                            mDelHelper.deleteItemOnList(mCurrentPoi);
                        } else {
                            ToastUtil.showToast(context, R.string.request_failed);
                        }
                    } else {
                        IndexForm mIndexForm = (IndexForm) data;
                        if (mDelHelper != null) {
                            mDelHelper.replaceItemOnList(mCurrentPoi, mIndexForm);
                        }
                    }
                }

            }, null, p);
            mRecommendDegree.loadData(DataLoader.LoadType.RELOAD);
        }
    }

    /**
     * Hands the form, display options, position and the recommendation flag to the player. The
     * stop listener then clears any like-type icons left visible.
     */
    protected void setVideo(SubstanceForm substanceform, Holder holder, ImageLoader imageLoader, DisplayImageOptions displayImageOption,
                            DisplayImageOptions vagueBgOptions, int position, int padfrom) {

        // 视频管理器
        holder.videoPlayer.initData(displayImageOption, vagueBgOptions,
                imageLoader, substanceform, position, padfrom,
                substanceform.getRecommend() == 1, tokenClient);
        holder.videoPlayer.setListener(new VideoControler.VideoStopListener() {

            @Override
            public void videoStop() {
                // When the player stops, the icon counter is reset to 0 and the icons are hidden,
                // so the next chain starts again from the first icon.
                if (likeType != null && likeType.getVisibility() == View.VISIBLE) {
                    likeTypeImage = 0;
                    likeTypeView.setLikeTypeViewInVisiable();//重置LikeTypeView里的图标
                    likeType.setVisibility(View.GONE);
                }
            }
        });
    }

    public void changeUserHead(ImageLoader imageLoader, DisplayImageOptions options) {

    }

    public void onTextClicked(View view) {
    }

    public void pause() {
        holder.videoPlayer.pause();
    }

    public void start() {
        holder.videoPlayer.start();
    }

    public boolean isAllowIgnorePlay() {
        return holder.videoPlayer.isAllowIgnorePlay();
    }

    public int getPlayState() {
        return holder.videoPlayer.getState();
    }

    /**
     * Starts the player unless it already reports state 3, so repeated calls do not restart a
     * running video.
     */
    public void play() {
        if (holder.videoPlayer.getState() != 3) {
            holder.videoPlayer.start();
        }
    }

    /**
     * Starts playback only for AUTO_PLAY, then records the status with the host when a
     * MessageHelper is set.
     */
    public void postDelayedPlay(int position, int playstate) {
        if (playstate == AUTO_PLAY)
            holder.videoPlayer.start();

        if (mMessageHelper != null) {
            // On the home page the recorded position is one less than the given one. For example,
            // position 3 is recorded as 2, while other pages record 3.
            if (HOMEPAGE == mCurrentPage) {
                mMessageHelper.setPlayStatus(holder.videoPlayer, position - 1, playstate);
            } else {
                mMessageHelper.setPlayStatus(holder.videoPlayer, position, playstate);
            }
        }
    }

    /**
     * Looks up the item-specific views from the whole row. The header views are handled by
     * CommonHolder, which works from the content_layout subtree only.
     */
    public static class Holder extends CommonHolder {

        public LinearLayout layout_type_defaut;
        public LinearLayout layout_type_link;
        public TextView tv_type_link;
        public TextView tv_type_default;
        public LinearLayout layout_type_near;
        public TextView tv_type_near;
        public TextView tv_type_near_mark;
        public TextView video_home_state_text;
        boolean needInflate;
        int position;
        public LinearLayout bottomLayout;
        public LinearLayout commentLayout;
        public TextView commentText;
        public LinearLayout likeLayout;
        public ImageView likeimage;
        public TextView likeText;
        public LinearLayout moreLayout;
        public LinearLayout shareLayout;
        public VideoControler videoPlayer;
        public LinearLayout parent;
        public View uploadprogress;
        public CircleProgressBar uploadprogressBar;
        public TextView uploadProgressText;

        public FrameLayout friends_limit_tutorial;
        public CardView card;
        public ImageView friends_limit_tutorial_delete;
        TextView channelTweetTxt;
        TextView videolocation;
        View videoDescLayout;

        /**
         * With a null view, both the header lookups and these lookups are skipped and every field
         * stays null.
         */
        public Holder(View view) {
            // Only the content_layout subview goes to CommonHolder, so setVisible on the head
            // hides or shows that whole subtree.
            super(view == null ? null : view.findViewById(R.id.content_layout));
            if (view != null) {
                this.layout_type_defaut = (LinearLayout) view.findViewById(R.id.layout_type_defaut);
                this.layout_type_link = (LinearLayout) view.findViewById(R.id.layout_type_link);
                this.layout_type_near = (LinearLayout) view.findViewById(R.id.layout_type_near);

                this.tv_type_link = (TextView) view.findViewById(R.id.tv_type_link);
                this.tv_type_default = (TextView) view.findViewById(R.id.tv_type_defaut);
                this.tv_type_near = (TextView) view.findViewById(R.id.tv_type_near);
                this.tv_type_near_mark = (TextView) view.findViewById(R.id.tv_type_near_mark);

                this.video_home_state_text = (TextView) view.findViewById(R.id.video_home_state_text);

                this.bottomLayout = (LinearLayout) view.findViewById(R.id.video_menu);
                this.commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
                this.commentText = (TextView) view.findViewById(R.id.comment_count);
                this.likeLayout = (LinearLayout) view.findViewById(R.id.public_layout);
                this.likeimage = (ImageView) view.findViewById(R.id.like_count_image);
                this.likeText = (TextView) view.findViewById(R.id.like_count);
                this.moreLayout = (LinearLayout) view.findViewById(R.id.more_layout);
                this.shareLayout = (LinearLayout) view.findViewById(R.id.message);
                this.uploadprogress = view.findViewById(R.id.content_uploading);
                this.uploadprogressBar = (CircleProgressBar) view.findViewById(R.id.upload_progress);
                this.uploadProgressText = (TextView) view.findViewById(R.id.upload_progress_text);

                this.friends_limit_tutorial = (FrameLayout) view.findViewById(R.id.friends_limit_tutorial);
                this.card = (CardView) view.findViewById(R.id.card);
                this.friends_limit_tutorial_delete = (ImageView) view.findViewById(R.id.friends_limit_tutorial_delete);

                this.channelTweetTxt = (TextView) view.findViewById(R.id.video_text);
                this.videolocation = (TextView) view.findViewById(R.id.video_location);
                this.videoDescLayout = view.findViewById(R.id.video_home_info_layout);
                // A new VideoControler is created around the video container for each row view, so
                // each row owns its own player.
                this.videoPlayer = new VideoControler((FrameLayout) view.findViewById(R.id.video_fragment));
                this.parent = (LinearLayout) view.findViewById(R.id.public_anima);

            }
        }
    }

    /**
     * Header views shared by feed rows. The head field is the view the lookups were made in, and
     * setVisible toggles it as a unit.
     */
    public static class CommonHolder {
        TextView tv_firends_recommnd;
        TextView tv_firends_recommnd_end;
        TextView userAccount;
        CircularImageView userIcon;
        TextView tweetTime;
        LinearLayout videoforwardinfo;
        TextView videoforwardfrom;
        View daichuan;
        View uploadDelay;
        ImageView gender;
        ImageView home_friend_limit;
        View head;

        public CommonHolder(View view) {
            if (view != null) {
                this.tv_firends_recommnd = (TextView) view.findViewById(R.id.tv_firends_recommnd);
                this.tv_firends_recommnd_end = (TextView) view.findViewById(R.id.tv_firends_recommnd_end);
                this.userAccount = (TextView) view.findViewById(R.id.videoprofile_name);
                this.userIcon = (CircularImageView) view.findViewById(R.id.videoprofile_image);
                this.tweetTime = (TextView) view.findViewById(R.id.video_time);
                this.videoforwardinfo = (LinearLayout) view.findViewById(R.id.video_forward_info);
                this.videoforwardfrom = (TextView) view.findViewById(R.id.video_forward_from);
                this.daichuan = view.findViewById(R.id.daichuan);
                this.uploadDelay = view.findViewById(R.id.upload_delay);
                this.gender = (ImageView) view.findViewById(R.id.gender);
                this.home_friend_limit = (ImageView) view.findViewById(R.id.home_friend_limit);
                this.head = view;
            }
        }

        /**
         * The header must have been built from a non-null view, otherwise head is null.
         */
        public void setVisible(int visible) {
            this.head.setVisibility(visible);
        }
    }

    public void setmDeleteUserListHelper(DeleteUserListHelper mDeleteUserListHelper) {
        this.mDeleteUserListHelper = mDeleteUserListHelper;
    }

    /**
     * A null form leaves the row untouched. Otherwise the fields read by the binding methods are
     * stored first, and only then are the header, content and visibility bound.
     */
    public void setData(SubstanceForm substanceform, int position, int padfrom, ImageLoader imageLoader, DisplayImageOptions headOptions,
                        DisplayImageOptions previewOptions, DisplayImageOptions vaguePreviewOptions,
                        DeleteHelper delHelper, MessageHelper messageHelp,
                        TokenClient client, int userInfoType, boolean isHome) {
        if (substanceform != null) {
            //设置token
            this.tokenClient = client;
            this.displayStyle = userInfoType;
            this.mMessageHelper = messageHelp;
            this.mCurrentPoi = position;
            this.mDelHelper = delHelper;
            // Example: position -1 gives DETAILPAGE, while 0 or higher gives HOMEPAGE.
            this.mCurrentPage = mCurrentPoi < 0 ? DETAILPAGE : HOMEPAGE;// 5表示详情页；6表示首页
            this.isHome = isHome;// 首页为true 非首页为false
            // Listeners are detached here as well, so a vague form, which never reaches setClick,
            // does not keep the previous form's listeners.
            removeFormListeners();

            // Clamping happens after mCurrentPoi has been stored. The page choice keeps the
            // negative value, while the header, content and player receive 0.
            if (position <= 0) {
                position = 0;
            }
            if (holder.card != null)
                ViewCompat.setPreventCornerOverlap(holder.card);

            setCommonHolder(holder, substanceform, imageLoader, headOptions, position);
            setContent(substanceform, imageLoader, previewOptions, vaguePreviewOptions, position, padfrom);
            // Hides any like overlay left over from a previous bind of this view.
            likeAnimaImage.setAlpha(.0f);
            if (substanceform.isVague() == true) {
                holder.bottomLayout.setVisibility(View.GONE);
            } else {
                holder.bottomLayout.setVisibility(View.VISIBLE);
            }

            // A cid of -1 hides the player, the action bar and the time. Other items show the
            // player and show the action bar unless the item is vague.
            if (substanceform.getCid() == -1) {
                holder.videoPlayer.getView().setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.GONE);
                holder.tweetTime.setVisibility(View.GONE);
            } else {
                holder.videoPlayer.getView().setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(substanceform.isVague() ? View.GONE : View.VISIBLE);
            }

            // The detail page hides the header entirely. The home page instead applies the card
            // margin.
            if (mCurrentPage == 5) {
                holder.head.setVisibility(View.GONE);
            } else {
                if (isHome) {
                    setHomeMargin();
                }
            }
        }
    }

    /**
     * Set by setData or setMessageHelper. Most handlers check it for null, but the dialog dismiss
     * and cancel callbacks call resumePlay without a check.
     */
    protected MessageHelper mMessageHelper;

    public void setMessageHelper(MessageHelper messageHelp) {
        this.mMessageHelper = messageHelp;
    }


    /**
     * Forwards the listener to the player itself rather than to the row view.
     */
    public void setOnClickListener(View.OnClickListener onTouchListener) {
        holder.videoPlayer.setOnClickListener(onTouchListener);
    }

    public void stopPlay() {
        holder.videoPlayer.stop();
    }


    public void showImageAfterAnimation() {
        holder.videoPlayer.showImageAfterAnimation();
    }

    /**
     * 底部GridView弹窗处理
     **/
    protected void broComFrameOp(final int results, final SubstanceForm substance) {

        Log.d("Dialog", "broComFrameOp 1：");

        // Negative positions open no menu, so rows in the detail page, whose position is negative,
        // get no bottom dialog from here.
        if (results > -1) {
            try {

                // BottomOp receives this row's bottomentity, so menu actions call back into
                // deleteListViewItem and rePlay.
                BottomOp mBottomOp = new BottomOp(tokenClient, substance, null, null, results, context, bottomentity, sinaBind, 1);

                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                TimelineBottomOpDialog timelineBottomOpFragment = TimelineBottomOpDialog.newInstance();
                timelineBottomOpFragment.setmDialogFragmentHelper(mBottomOp);
                timelineBottomOpFragment.setmList(mBottomOp.mList);
                // Dismissing the menu resumes playback, which setMoreLayoutClick stopped before
                // opening it.
                timelineBottomOpFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d("AUTOPLAY", "moredialog消失后回调，恢复视频播放");
                        mMessageHelper.resumePlay();
                    }
                });
                Log.d("Dialog", "broComFrameOp 2：" + System.currentTimeMillis());
                // Any exception while building or showing the menu is printed and the menu is not
                // shown.
                timelineBottomOpFragment.show(fm, "ChannelMoreDialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Lets the bottom menu ask this row to confirm a deletion or resume playback.
     */
    public class BottomEntity implements BottomOp.BottomOpHelper {

        @Override
        public void deleteListViewItem(Context callerContext, final int position, final int upload, final long sid) {
            // A confirmation dialog is shown. Only the positive button deletes, and cancel resumes
            // playback.
            MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.delete_video_msg, "",
                    R.string.yes, -1, R.string.common_cancel, null,
                    true);
            dialog.setPositiveClick(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (CommonDefine.hasNetwork(context) == true) {

                        // The server is asked to delete only for upload states 2 and 0. Items in
                        // other states are removed from the list alone.
                        if (upload == 2 || upload == 0) {
                            DeleteContent del;
                            del = new DeleteContent(tokenClient);
                            List<Object> p = new ArrayList<Object>();
                            p.add(String.valueOf(sid));
                            del.init(new LoadListenner() {

                                @Override
                                public void onLoadError(int errorCode, Object message, DataLoader.LoadType operation) {
                                    Log.d("qupai_delete", " 删除失败");
                                    ToastUtil.showToast(context, R.string.delete_video_failed);
                                }

                                @Override
                                public void onLoadEnd(Object data, int code, DataLoader.LoadType operation) {
                                    Log.d("qupai_delete", " 删除成功");
                                    ToastUtil.showToast(context, R.string.delete_video_finish);

                                }
                            }, null, p);
                            del.loadData(DataLoader.LoadType.RELOAD);

                        }
                        // With network, the row is removed at once without waiting for the server
                        // response, whose outcome appears only as a toast.
                        if (mDelHelper != null) {
                            mDelHelper.deleteItemOnList(position);
                        }
                    } else {
                        // Without network, local items in upload states 3, -1 and 1 are still
                        // removed. Other states show a toast and keep the row.
                        if (upload != 3 && upload != -1 && upload != 1) {
                            ToastUtil.showToast(context, R.string.upload_none_toast);
                        } else {

                            if (mDelHelper != null) {
                                mDelHelper.deleteItemOnList(position);
                            }
                        }
                    }
                }
            });

            dialog.setNegativeClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mMessageHelper.resumePlay();
                }
            });
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");
        }

        @Override
        public void rePlay() {
            // Called by BottomOp after its save dialog closes, to resume playback.
            Log.d("AUTOPLAY", "保存对话框消失后回调，恢复视频播放");
            mMessageHelper.resumePlay();
        }

    }


    /**
     * Implemented by the list host. It removes or replaces the row at a position after a delete or
     * a recommendation change.
     */
    public interface DeleteHelper {
        void deleteItemOnList(int position);

        void replaceItemOnList(int position, IndexForm indexForm);
    }

    /**
     * Implemented by the list host to coordinate which row's player is active. setPlayStatus
     * records a player, position and state; clearPlayStatus drops one state; getLastPlayView
     * returns the tracked player.
     */
    public interface MessageHelper {
        VideoControler getLastPlayView();

        void stopLastPlay();

        void showKeyboard();

        void resumePlay();

        void setPlayStatus(VideoControler view, int position, int playState);

        void clearPlayStatus(int playstate);
    }

    /**
     * Implemented by the list host to remove rows belonging to a user. It is used after
     * blacklisting and after hiding a user's content.
     */
    public interface DeleteUserListHelper {
        void deleteUserOnList(long userId);
    }

    /**
     * Callback that UploadService invokes with a percentage and the upload key it refers to.
     */
    public interface UploadProgress {
        public void onProgressUpdate(int progress, String videoKey);
    }

}
