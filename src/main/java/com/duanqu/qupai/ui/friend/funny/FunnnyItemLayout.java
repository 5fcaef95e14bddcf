/*
 * Binds one feed item's view to a FunnyUserForm. It fills the author header, the follow or friend
 * button, the like, comment, message and more actions, and a FunnyVideoController that plays the
 * item's video. setData stores the form, the token client and the helper callbacks, then fills the
 * video area and click handlers before the author header. Video taps start or pause playback and
 * report the play status to a MessageHelper, which is asked to stop its last-played controller
 * when another one starts. Like, follow, friend-request and delete actions run through loaders
 * built on the TokenClient, and their success callbacks update both the cached form and the views.
 * The constructor must run before setData, and setData before any click, because the handlers read
 * funnyUserForm and tokenClient.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FunnyUserForm;
import com.duanqu.qupai.bean.SimpleContentForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.DeleteContent;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.dao.http.loader.FunnyFollowLoader;
import com.duanqu.qupai.dao.http.loader.FunnyUnFollowLoader;
import com.duanqu.qupai.dao.http.loader.LikeLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.dialog.BottomOp;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.dialog.TimelineBottomOpDialog;
import com.duanqu.qupai.ui.home.LikeTypeView;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.message.PersonalSmsActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor stores each instance as its item view's tag, so code that only holds the view
 * can get this object back. Per-item like and animation state lives in the fields below between
 * calls.
 */
public class FunnnyItemLayout {
    public static final int FRIENDS_START_HANDLER = 1;
    public static final int HOMESTYLE = 0;
    public static final int PERSONALSTYLE = 1;
    /**
     * Same value as the literal 2 that the video tap handler passes to setPlayStatus and
     * clearPlayStatus, and that postDelayedPlay treats as a request to start playback.
     */
    static final int AUTO_PLAY = 2;
    static final int AUTO_STOP = 4;
    /**
     * mCurrentPage takes one of these two values: 5 when setData got a negative position, 6
     * otherwise. postDelayedPlay reports position minus one only for 6.
     */
    private static final int DETAILPAGE = 5;
    private static final int HOMEPAGE = 6;
    public static final int USER_PLAY = 1;
    public static final int USER_STOP = 3;
    /**
     * Passed to every BottomOp built in broComFrameOp, so the more-actions dialog can call back
     * into this item for delete and replay.
     */
    BottomEntity bottomentity;
    public Context context;
    FunnyUserForm funnyUserForm;
    private DeleteHelper deleteHelper;
    private int displayStyle;
    private Holder holder;
    /**
     * isAnimaEnd and isLiked together act as a join between the like animation and the server
     * reply. showUserSetLike clears both only once both are true, so whichever finishes second
     * resets them.
     */
    private boolean isAnimaEnd;
    private boolean isLiked;
    /**
     * Wraps the funny_like_type panel and hands out its icon views by index for
     * likeTypeScaleAnima.
     */
    private LikeTypeView likeTypeView;
    /**
     * Index of the next like-type icon to animate. It goes up at each icon animation start and is
     * set back to 0 when the video stops with the panel visible.
     */
    private int likeTypeImage;
    private int mCurrentPage;
    /**
     * Like type the current user has on this item, where 0 means not liked. setClick seeds it from
     * the content and the like reply updates it, and the like tap handler and reply both branch on
     * it.
     */
    private int mCurrentType;
    private MessageHelper mMessageHelper;
    protected SinaBindEntry sinaBind;
    private TokenClient tokenClient;
    View view;

    /**
     * The order matters. Holder's constructor reads this.view to find the video frame, so the view
     * must be assigned before the Holder is built.
     */
    public FunnnyItemLayout(View itemView) {
        this.bottomentity = new BottomEntity();
        this.view = itemView;
        this.context = itemView.getContext();
        this.holder = new Holder(this.view);
        itemView.setTag(this);
        // Must come after the Holder is built, since it wraps a view the Holder looked up.
        this.likeTypeView = new LikeTypeView(this.holder.funny_like_type);
        this.likeTypeImage = 0;
    }

    public static boolean isLogin() {
        return true;
    }

    /**
     * funnuser captures the form bound at this call, and the like, comment, message and more
     * handlers use that snapshot. Header handlers set in setUserHead read this.funnyUserForm at
     * click time instead.
     */
    private void setClick(final int position) {
        // With no content the like type counts as 0, so a like tap is handled as a new like.
        this.mCurrentType = this.funnyUserForm.getContent() != null ? this.funnyUserForm.getContent().getLikeType() : 0;
        final FunnyUserForm funnuser = this.funnyUserForm;

        this.holder.videoPlayer.getView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getState value 3 is treated as playing here, in play() and in addLikeToTanMu. A
                // tap while playing pauses the video and clears status 2 in the helper.
                if (FunnnyItemLayout.this.holder.videoPlayer.getState() == 3) {
                    Log.w("AUTOPLAY", "用户暂停了当前正在播放的视频.");
                    FunnnyItemLayout.this.holder.videoPlayer.pause();
                    if (FunnnyItemLayout.this.mMessageHelper != null) {
                        FunnnyItemLayout.this.mMessageHelper.clearPlayStatus(2);
                    }
                }
                else {
                    UmengTrackingAgent.getInstance(FunnnyItemLayout.this.context).sendEvent("video_manualplay");

                    // Compared by reference: another item's controller that played last is stopped
                    // before this one starts. Tapping the same controller again skips the stop.
                    if (FunnnyItemLayout.this.mMessageHelper != null && FunnnyItemLayout.this.holder.videoPlayer != FunnnyItemLayout.this.mMessageHelper.getLastPlayView()) {
                        Log.w("AUTOPLAY", "用户点击了非当前视频.停止当前正在播放的视频");
                        FunnnyItemLayout.this.mMessageHelper.stopLastPlay();
                    }
                    Log.w("AUTOPLAY", "播放用户点击的视频的视频");
                    FunnnyItemLayout.this.holder.videoPlayer.start();
                    // The status is recorded after start, so the helper then holds this controller
                    // and its position as the one last played.
                    if (FunnnyItemLayout.this.mMessageHelper != null)
                        FunnnyItemLayout.this.mMessageHelper.setPlayStatus(FunnnyItemLayout.this.holder.videoPlayer, position, 2);
                }
            }
        });

        this.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        this.holder.funny_like.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a network only a toast is shown; no animation runs and no request is
                // sent.
                if (!CommonDefine.hasNetwork(FunnnyItemLayout.this.context)) {
                    ToastUtil.showToast(FunnnyItemLayout.this.context, 2131165762);
                }
                else {
                    // Picks animation and operation from the current like type, with operation 1
                    // for add, 2 for change and 3 for remove. Example: mCurrentType 0 gives
                    // likeAnimation(1, 1), the love animation with an add. Type 1 gives
                    // likeAnimation(0, 3), no animation with a remove. Any other type gives
                    // likeAnimation(1, 2).
                    if (FunnnyItemLayout.this.mCurrentType != 0) {
                        if (FunnnyItemLayout.this.mCurrentType == 1) {
                            FunnnyItemLayout.this.likeAnimation(0, 3);
                        }
                        else {
                            FunnnyItemLayout.this.likeAnimation(1, 2);
                        }
                    }
                    else {
                        FunnnyItemLayout.this.likeAnimation(1, 1);
                    }
                    // Always sends like type 1. Whether the reply counts as add, switch or remove
                    // is decided in addLikeToServer from mCurrentType at reply time.
                    FunnnyItemLayout.this.addLikeToServer(funnuser, 1);
                }
            }
        });

        this.likeTypeView.setListener(new LikeTypeView.likeTypeClickListener() {
            public void OnclickListener(View v, int type) {
            }
        });

        this.holder.funny_comment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TimelineDetailPageActivity.show((BaseActivity) FunnnyItemLayout.this.context, funnuser.getContent().getCid(), 3);
            }
        });

        this.holder.funny_sms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(FunnnyItemLayout.this.context).sendEvent("video_chat");
                // Copies the author and video fields into a SubstanceForm with upload 2, which is
                // what the private message screen receives.
                SubstanceForm substance = new SubstanceForm();
                SubscriberForm subscriberForm = new SubscriberForm();
                SimpleContentForm content = funnuser.getContent();
                SimpleUserForm user = funnuser.getUser();
                subscriberForm.setUid(user.getUid());
                subscriberForm.setNickName(user.getNickName());
                subscriberForm.setMemo(user.getMemo());
                substance.setUpload(2);
                substance.setSubscriber(subscriberForm);
                substance.setDescription(content.getDescription());
                substance.setThumbnailsUrl(content.getThumbnailsUrl());
                substance.setCid(content.getCid());
                PersonalSmsActivity.show((BaseActivity) FunnnyItemLayout.this.context, substance);
            }
        });

        this.holder.funny_more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(FunnnyItemLayout.this.context).sendEvent("video_more");
                // Playback stops before the dialog opens; the dialog's dismiss listener in
                // broComFrameOp resumes it.
                if (FunnnyItemLayout.this.mMessageHelper != null) {
                    FunnnyItemLayout.this.mMessageHelper.stopLastPlay();
                }

                // Like the message action, but also carries the share and video URLs that the
                // more-actions dialog uses.
                SubstanceForm substance = new SubstanceForm();
                SubscriberForm subscriberForm = new SubscriberForm();

                SimpleContentForm content = funnuser.getContent();
                SimpleUserForm user = funnuser.getUser();

                subscriberForm.setUid(user.getUid());
                substance.setUpload(2);
                substance.setSubscriber(subscriberForm);
                substance.setDescription(content.getDescription());
                substance.setShareUrl(content.getShareUrl());
                substance.setVideoUrl(content.getVideoUrl());
                substance.setThumbnailsUrl(content.getThumbnailsUrl());
                substance.setCid(content.getCid());
                FunnnyItemLayout.this.broComFrameOp(position, substance);
            }
        });
    }

    /**
     * Type 0 skips the animation and marks it finished at once. Any other type loads an SVG from
     * the app assets into the WebView, and values outside 1 to 5 fall back to the love animation.
     * The view stays transparent until the page finishes, then it is hidden two seconds later and
     * the animation is marked finished.
     */
    private void likeAnimation(final int type, final int likeOperation) {
        String url;
        if (type == 0)
        {
            this.isAnimaEnd = true;
            showUserSetLike(type, likeOperation);
            return;
        }

        if (type == 1)
        {
            url = "file:///android_asset/zan/love/love.svg";
        }
        else if (type == 2)
        {
            url = "file:///android_asset/zan/kiss/kiss.svg";
        }
        else if (type == 5)
        {
            url = "file:///android_asset/zan/drug/drug.svg";
        }
        else if (type == 3)
        {
            url = "file:///android_asset/zan/haha/haha.svg";
        }
        else if (type == 4)
        {
            url = "file:///android_asset/zan/cold/cold.svg";
        }
        else
            url = "file:///android_asset/zan/love/love.svg";

        this.holder.funny_like_anim.setVisibility(View.VISIBLE);
        // Alpha 0 keeps the WebView invisible while the SVG loads; onPageFinished raises it to 1.
        this.holder.funny_like_anim.setAlpha(0.0F);
        this.holder.funny_like_anim.loadUrl(url);
        this.holder.funny_like_anim.setBackgroundColor(context.getResources().getColor(2131493241));
        this.holder.funny_like_anim.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A new client replaces the previous one on each call, so only the latest load's finish
        // callback schedules the hide.
        this.holder.funny_like_anim.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                FunnnyItemLayout.this.holder.funny_like_anim.setAlpha(1.0F);
                // The Handler binds to the looper of the thread running onPageFinished, which for
                // a WebViewClient is the UI thread, so the delayed hide touches views safely.
                Handler handler = new Handler();
                // hide the animation again after two seconds
                handler.postDelayed(new Runnable() {
                    public void run() {
                        FunnnyItemLayout.this.holder.funny_like_anim.setVisibility(View.GONE);
                        FunnnyItemLayout.this.isAnimaEnd = true;
                        // Counterpart of the isLiked set in the like reply: if the reply already
                        // came, both flags are cleared here.
                        FunnnyItemLayout.this.showUserSetLike(type, likeOperation);
                    }
                }
                        , 2000L);
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * A negative position does nothing. Otherwise a BottomOp is built from the token client, the
     * substance, this item's BottomEntity and sinaBind, and shown in a TimelineBottomOpDialog
     * along with BottomOp's item list. Any exception, such as a context that is not a
     * FragmentActivity failing the cast, is printed and no dialog appears.
     */
    protected void broComFrameOp(int position, SubstanceForm substance) {
        Log.d("Dialog", "broComFrameOp 1：");
        if (position > -1) {
            try {
                BottomOp bottomOp = new BottomOp(this.tokenClient , substance, null, position, this.context, this.bottomentity, this.sinaBind, true);
                FragmentManager fragmentManager = ((FragmentActivity) this.context).getSupportFragmentManager();
                TimelineBottomOpDialog timelineBottomOpFragment = TimelineBottomOpDialog.newInstance();
                timelineBottomOpFragment.setmDialogFragmentHelper(bottomOp);
                timelineBottomOpFragment.setmList(bottomOp.mList);
                // Playback stopped by the more button resumes here whenever the dialog goes away,
                // whichever option was chosen.
                timelineBottomOpFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Log.d("AUTOPLAY", "moredialog消失后回调，恢复视频播放");
                        if (FunnnyItemLayout.this.mMessageHelper != null) {
                            FunnnyItemLayout.this.mMessageHelper.resumePlay();
                        }
                    }
                });
                Log.d("Dialog", "broComFrameOp 2：" + System.currentTimeMillis());
                timelineBottomOpFragment.show(fragmentManager, "ChannelMoreDialogFragment");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Clears both flags only when the animation has ended and the like reply has arrived. A call
     * that sees only one of them true leaves both as they are.
     */
    private void showUserSetLike(int type, int likeOperation) {
         if (this.isAnimaEnd && this.isLiked) {
             this.isAnimaEnd = false;
             this.isLiked = false;
        }
    }

    /**
     * Forwards the like to the video controller only while its state is 3 or 1; in any other state
     * the call does nothing.
     */
    private void addLikeToTanMu(int type, int likeOperation) {
        if (this.holder.videoPlayer != null && (this.holder.videoPlayer.getState() == 3 || this.holder.videoPlayer.getState() == 1)) {
            this.holder.videoPlayer.addLikeToTanMu(type, likeOperation);
        }
    }

    /**
     * Maps like types 1 to 5 to their drawables; every other value, including 0, gets the default
     * icon.
     */
    private void setLikeImage(int type) {
        if (type == 1) {
            this.holder.funny_like.setImageResource(R.drawable.funny_like_type_1);

        } else if (type == 2) {
            this.holder.funny_like.setImageResource(R.drawable.funny_like_type_2);

        } else if (type == 5) {
            this.holder.funny_like.setImageResource(R.drawable.funny_like_type_5);
        } else if (type == 3) {
            this.holder.funny_like.setImageResource(R.drawable.funny_like_type_3);
        } else if (type == 4) {
            this.holder.funny_like.setImageResource(R.drawable.funny_like_type_4);
        } else {
            this.holder.funny_like.setImageResource(R.drawable.funny_like_type_default);
        }
    }

    /**
     * Opens an asset MP3 chosen by type, with anything other than 1, 2, 5 or 3 playing the cold
     * sound, and plays it on stream 3 (AudioManager.STREAM_MUSIC). The player releases itself on
     * completion. A missing asset or prepare failure is printed and nothing plays.
     */
    private void playAnimaSound(int type) {
        final MediaPlayer mPlayer = new MediaPlayer();
        try {
            if (type == 1) {
                AssetFileDescriptor afd = this.context.getAssets().openFd("like/like_type_love.mp3");
                mPlayer.reset();
                mPlayer.setAudioStreamType(3);
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else if (type == 2) {
                AssetFileDescriptor afd = this.context.getAssets().openFd("like/like_type_kiss.mp3");
                mPlayer.reset();
                mPlayer.setAudioStreamType(3);
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else if (type == 5) {
                AssetFileDescriptor afd = this.context.getAssets().openFd("like/like_type_drug.mp3");
                mPlayer.reset();
                mPlayer.setAudioStreamType(3);
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else if (type == 3) {
                AssetFileDescriptor afd = this.context.getAssets().openFd("like/like_type_haha.mp3");
                mPlayer.reset();
                mPlayer.setAudioStreamType(3);
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                AssetFileDescriptor afd = this.context.getAssets().openFd("like/like_type_cold.mp3");
                mPlayer.reset();
                mPlayer.setAudioStreamType(3);
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    if (mPlayer != null) {
                        mPlayer.stop();
                        mPlayer.release();
                    }
                }
            });
            // prepare() runs synchronously, so start() only follows a successful prepare; an
            // exception skips both.
            mPlayer.prepare();
            mPlayer.start();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops one icon, scaling 0.65 to 1.2 over 50 ms and then 1.2 to 1.0 over 50 ms. Each finished
     * pop starts the next icon while likeTypeImage is below 5. Example: starting at 0 with icon 0,
     * the indexes go 1, 2, 3, 4 and icons 0 through 4 animate one after another, about 100 ms
     * each.
     */
    private void likeTypeScaleAnima(final View view) {
        PropertyValuesHolder growX = PropertyValuesHolder.ofFloat("scaleX", new float[]{0.65F, 1.2F});
        PropertyValuesHolder growY = PropertyValuesHolder.ofFloat("scaleY", new float[]{0.65F, 1.2F});
        ObjectAnimator growAnimator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{growX, growY});
        growAnimator.setInterpolator(new LinearInterpolator());
        growAnimator.setDuration(50L);

        PropertyValuesHolder shrinkX = PropertyValuesHolder.ofFloat("scaleX", new float[]{1.2F, 1.0F});
        PropertyValuesHolder shrinkY = PropertyValuesHolder.ofFloat("scaleY", new float[]{1.2F, 1.0F});
        ObjectAnimator shrinkAnimator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{shrinkX, shrinkY});
        shrinkAnimator.setInterpolator(new LinearInterpolator());
        shrinkAnimator.setDuration(50L);

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                // chain the animation to the next like type icon
                if (FunnnyItemLayout.this.likeTypeImage < 5)
                    FunnnyItemLayout.this.likeTypeScaleAnima(FunnnyItemLayout.this.likeTypeView.getLikeTypeImageView(FunnnyItemLayout.this.likeTypeImage));
            }

            public void onAnimationRepeat(Animator animation) {
            }

            // The icon is made visible and the index advanced at start, so onAnimationEnd already
            // sees the next index.
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
                FunnnyItemLayout.this.likeTypeImage = (1 + FunnnyItemLayout.this.likeTypeImage);
            }
        });
        // Shrink is ordered after grow within one AnimatorSet, so the listener sees a single start
        // and a single end per icon.
        animSet.play(shrinkAnimator).after(growAnimator);
        animSet.start();
    }

    /**
     * Sends the content id and like type as strings. The reply handler reads mCurrentType when the
     * reply arrives, not when the tap happened, to choose between add, remove and switch. On error
     * nothing changes in the views or the form.
     */
    private void addLikeToServer(final FunnyUserForm funnUser, final int likeType) {
        List objects = new ArrayList();
        objects.add(String.valueOf((funnUser.getContent().getCid())));
        objects.add(String.valueOf(likeType));
        LikeLoader likeLoader = new LikeLoader(this.tokenClient);
        likeLoader.init(new LoadListenner() {
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                // Half of the join with isAnimaEnd in showUserSetLike.
                FunnnyItemLayout.this.isLiked = true;
                // Not liked before, so this is an add: the count goes up by one and the sent type
                // is stored. Example: 4 likes and type 0 gives 5 likes and type 1.
                if (FunnnyItemLayout.this.mCurrentType == 0) {
                    FunnnyItemLayout.this.showUserSetLike(likeType, 1);
                    FunnnyItemLayout.this.holder.funny_like.setActivated(true);
                    funnUser.getContent().setLikeNum(funnUser.getContent().getLikeNum() + 1);
                    funnUser.getContent().setLikeType(likeType);
                    FunnnyItemLayout.this.mCurrentType = likeType;
                } else {
                    // Same type as the current one, so this is a remove: the count drops by one
                    // and the type returns to 0. Example: 5 likes and type 1 gives 4 likes, type
                    // 0, and the icon is no longer activated.
                    if (FunnnyItemLayout.this.mCurrentType == likeType) {
                        FunnnyItemLayout.this.showUserSetLike(0, 3);

                        funnUser.getContent().setLikeNum(funnUser.getContent().getLikeNum() - 1);
                        funnUser.getContent().setLikeType(0);
                        FunnnyItemLayout.this.mCurrentType = 0;
                    } else {
                        // A different type switches the like without changing the count.
                        FunnnyItemLayout.this.showUserSetLike(likeType, 2);
                        funnUser.getContent().setLikeType(likeType);
                        FunnnyItemLayout.this.mCurrentType = likeType;
                    }
                    FunnnyItemLayout.this.holder.funny_like.setActivated(FunnnyItemLayout.this.mCurrentType != 0);
                }
                // A count of zero or less shows empty text instead of "0".
                FunnnyItemLayout.this.holder.funny_tv_like.setText(funnUser.getContent().getLikeNum() > 0 ? ("" + funnUser.getContent().getLikeNum()) : "");
            }

            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            }
        }, null, objects);
        likeLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    /**
     * Only the author header is filled from here. The holder passed in is used for the name and
     * the avatar listener, while other header views come from this.holder.
     */
    private void setCommonHolder(CommonHolder commonHolder, ImageLoader imageLoader, DisplayImageOptions displayImageOptions, int position) {
        setUserHead(imageLoader, displayImageOptions, commonHolder);
    }

    /**
     * The video must be set up before setClick, because setClick attaches a click listener to the
     * controller's view.
     */
    private void setContent(ImageLoader imageLoader, DisplayImageOptions displayImageOptions, DisplayImageOptions vagueOptions, int position, int hideCount) {
        setVideo(this.holder, imageLoader, displayImageOptions, vagueOptions, position, hideCount);
        setClick(position);
    }

    /**
     * The display name prefers the memo and falls back to the nickname when the memo is empty. The
     * signature line is hidden when empty, and the gender icon is activated for any sex value
     * other than 0.
     */
    private void setUserHead(ImageLoader imageLoader, DisplayImageOptions displayImageOptions, CommonHolder commonholder) {
        final SimpleUserForm subscriber = this.funnyUserForm.getUser();
        imageLoader.displayImage(subscriber.getAvatar(), new CircularImageViewAware(this.holder.userIcon), displayImageOptions);

        String memo = subscriber.getMemo();
        if (TextUtils.isEmpty(memo)) {
            commonholder.userAccount.setText(subscriber.getNickName());
        } else {
            commonholder.userAccount.setText(memo);
        }
        if (!TextUtils.isEmpty(subscriber.getSignature())) {
            this.holder.userDesc.setText(subscriber.getSignature());
            this.holder.userDesc.setVisibility(View.VISIBLE);
        } else {
            this.holder.userDesc.setVisibility(View.GONE);
        }
        if (subscriber.getSex() == 0) {
            this.holder.gender.setActivated(false);
        } else {
            this.holder.gender.setActivated(true);
        }
        // A user flagged new with value 1 shows the indicator dot; each of the three header tap
        // handlers below hides it.
        if (this.funnyUserForm.getUser().getIsNew() == 1)
            this.holder.msg_unread_indicator_image.setVisibility(View.VISIBLE);
        else this.holder.msg_unread_indicator_image.setVisibility(View.GONE);

        commonholder.userIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FunnnyItemLayout.this.holder.msg_unread_indicator_image.setVisibility(View.GONE);
                UmengTrackingAgent.getInstance(FunnnyItemLayout.this.context).sendEvent("video_avatar");
                if (FunnnyItemLayout.this.mMessageHelper != null)
                    FunnnyItemLayout.this.mMessageHelper.stopLastPlay();
                ProfileActivity.show((BaseActivity) FunnnyItemLayout.this.context, subscriber.getUid());
            }
        });
        commonholder.userAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FunnnyItemLayout.this.holder.msg_unread_indicator_image.setVisibility(View.GONE);
                if (FunnnyItemLayout.this.mMessageHelper != null)
                    FunnnyItemLayout.this.mMessageHelper.stopLastPlay();
                ProfileActivity.show((BaseActivity) FunnnyItemLayout.this.context, subscriber.getUid());
            }
        });

        // Three cases. A followable user gets a follow or followed label matching isFollowed. A
        // non-followable user who is already followed gets no button. A non-followable user who is
        // not followed gets a "+ " label, and tapping it sends a friend request.
        if (subscriber.isCanFollow()) {
            this.holder.funny_tv_follow.setVisibility(View.VISIBLE);
            if (this.funnyUserForm.isFollowed()) {
                this.holder.funny_tv_follow.setActivated(true);
                this.holder.funny_tv_follow.setText(this.view.getResources().getText(2131165306));
            } else {
                this.holder.funny_tv_follow.setActivated(false);
                this.holder.funny_tv_follow.setText(this.view.getResources().getText(2131165309));
            }
        } else if (this.funnyUserForm.isFollowed()) {
            this.holder.funny_tv_follow.setVisibility(View.GONE);
        } else {
            this.holder.funny_tv_follow.setVisibility(View.VISIBLE);
            this.holder.funny_tv_follow.setActivated(false);
            this.holder.funny_tv_follow.setText("+ " + this.view.getResources().getText(2131165313));
        }
        // On the current user's own item the button is hidden whatever the cases above chose.
        if (subscriber.getUid() == this.tokenClient.getUid()) {
            this.holder.funny_tv_follow.setVisibility(View.GONE);
        }
        // The fan count is shown only for followable users with at least one fan, as the number
        // followed by a resource string.
        if (subscriber.isCanFollow() && this.funnyUserForm.getFansNum() > 0) {
            this.holder.follow_fans.setVisibility(View.VISIBLE);
            this.holder.follow_fans.setText(this.funnyUserForm.getFansNum() + "" + this.context.getResources().getString(2131165305));
        } else {
            this.holder.follow_fans.setVisibility(View.GONE);
        }

        // isCanFollow is checked at click time on the captured subscriber, choosing between follow
        // toggling and a friend request.
        this.holder.funny_tv_follow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (subscriber.isCanFollow()) {
                    FunnnyItemLayout.this.followClick(FunnnyItemLayout.this.funnyUserForm, FunnnyItemLayout.this.holder);
                } else {
                    FunnnyItemLayout.this.addFriend(subscriber.getUid());
                }
            }
        });

        // Reads this.funnyUserForm at click time, so it opens the profile of whichever item is
        // bound when tapped.
        this.holder.head_name_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FunnnyItemLayout.this.holder.msg_unread_indicator_image.setVisibility(View.GONE);
                ProfileActivity.show((BaseActivity) FunnnyItemLayout.this.view.getContext(), FunnnyItemLayout.this.funnyUserForm.getUser().getUid());
            }
        });
    }

    /**
     * The button is disabled until the request answers, which blocks repeat taps. Both the success
     * and error paths enable it again.
     */
    private void addFriend(long friendUid) {
        this.holder.funny_tv_follow.setEnabled(false);
        FriendsSendRequest request = new FriendsSendRequest(this.tokenClient);
        List args = new ArrayList();
        args.add(Long.valueOf(friendUid));

        request.init(new LoadListenner() {
            public void onLoadEnd(Object result, int responseCode, DataLoader.LoadType loadType) {
                FunnnyItemLayout.this.holder.funny_tv_follow.setEnabled(true);
                ToastUtil.showToast(FunnnyItemLayout.this.context, 2131165315);
                FunnnyItemLayout.this.holder.funny_tv_follow.setText(FunnnyItemLayout.this.view .getResources().getText(2131165695));
            }

            public void onLoadError(int errorCode, Object result, DataLoader.LoadType loadType) {
                // Error code 10003 gets its own toast; every error re-enables the button.
                if (errorCode == 10003) {
                    ToastUtil.showToast(FunnnyItemLayout.this.context, 2131165456);
                }
                FunnnyItemLayout.this.holder.funny_tv_follow.setEnabled(true);
            }
        }
                , null, args);

        request.loadData();
    }

    /**
     * Followed users get an unfollow request and others a follow request. Only success flips
     * isFollowed, the button's activated state and its label; errors leave all three unchanged.
     */
    private void followClick(final FunnyUserForm funnyUser, final Holder followHolder) {
        if (funnyUser.isFollowed()) {
            UmengTrackingAgent.getInstance(this.view.getContext()).sendEvent("home_fun_unfollow");
            FunnyUnFollowLoader mFunnyUnFollowLoader = new FunnyUnFollowLoader(this.tokenClient);
            List list = new ArrayList();
            list.add(Long.valueOf(funnyUser.getUser().getUid()));
            mFunnyUnFollowLoader.init(new LoadListenner() {
                public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                    funnyUser.setFollowed(false);
                    followHolder.funny_tv_follow.setActivated(false);
                    FunnnyItemLayout.this.holder.funny_tv_follow.setText(FunnnyItemLayout.this.view.getResources().getText(2131165309));
                }

                public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                }
            }
                    , null, list);
            mFunnyUnFollowLoader.loadData(DataLoader.LoadType.RELOAD);
        } else {
            UmengTrackingAgent.getInstance(this.view.getContext()).sendEvent("home_fun_follow");
            FunnyFollowLoader mFunnyFollowLoader = new FunnyFollowLoader(this.tokenClient);
            List list = new ArrayList();
            list.add(Long.valueOf(funnyUser.getUser().getUid()));
            mFunnyFollowLoader.init(new LoadListenner() {
                public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                    AppGlobalSetting sp = new AppGlobalSetting(FunnnyItemLayout.this.context);
                    int follow_num = sp.getIntConfigItem("funny_follow_success_num", 0);
                    // the success toast is only shown for the first three follows
                    if (follow_num < 3) {
                        // The count is stored under the same key it is read from, so each success
                        // toast shown uses up one of the allowed showings.
                        sp.saveConfigItem("funny_follow_success_num", follow_num + 1);
                        ToastUtil.showToast(FunnnyItemLayout.this.context , FunnnyItemLayout.this.context.getString(2131165308));
                    }
                    funnyUser.setFollowed(true);
                    followHolder.funny_tv_follow.setActivated(true);
                    FunnnyItemLayout.this.holder.funny_tv_follow.setText(FunnnyItemLayout.this.view.getResources().getText(2131165306));
                }

                public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                }
            }
                    , null, list);
            mFunnyFollowLoader.loadData(DataLoader.LoadType.RELOAD);
        }
    }

    /**
     * Hands the form and token client to the controller, then fills like and comment counts. With
     * no content the like and comment buttons are hidden.
     */
    private void setVideo(final Holder holder, ImageLoader imageLoader, DisplayImageOptions displayImageOptions, DisplayImageOptions vagueOptions, int position, int hideCount) {

        holder.videoPlayer.initData(displayImageOptions, imageLoader, this.funnyUserForm, this.tokenClient);

        if (this.funnyUserForm.getContent() != null) {
            // Activated when the item has any nonzero like type for the current user.
            holder.funny_like.setActivated(this.funnyUserForm.getContent().getLikeType() != 0);
            holder.funny_tv_like.setText(this.funnyUserForm.getContent().getLikeNum() > 0 ? ("" + this.funnyUserForm.getContent().getLikeNum()) : "");
            // As with likes, a comment count of zero shows empty text.
            holder.funny_tv_comment.setText(this.funnyUserForm.getContent().getCommentNum() > 0 ? ("" + this.funnyUserForm.getContent().getCommentNum()) : "");
            holder.funny_like.setVisibility(View.VISIBLE);
            holder.funny_comment.setVisibility(View.VISIBLE);
        } else {
            holder.funny_like.setVisibility(View.GONE);
            holder.funny_comment.setVisibility(View.GONE);
        }

        holder.videoPlayer.setListener(new FunnyVideoController.FunnyVideoStopListener() {
            public void videoStop() {
                // When playback stops, the like type panel is hidden and the
                // icon index returns to 0.
                if (holder.funny_like_type.getVisibility() == View.VISIBLE) {
                    FunnnyItemLayout.this.likeTypeImage = 0;
                    FunnnyItemLayout.this.likeTypeView.setLikeTypeViewInVisiable();
                    holder.funny_like_type.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * pause and start act on the controller directly without updating the MessageHelper status.
     */
    public void pause() {
        this.holder.videoPlayer.pause();
    }

    public void start() {
        this.holder.videoPlayer.start();
    }

    public void setSinaBind(SinaBindEntry sinaBind) {
        this.sinaBind = sinaBind;
    }

    public View getView() {
        return this.view;
    }

    public int getPlayState() {
        return this.holder.videoPlayer.getState();
    }

    /**
     * Skips start when the state is already 3, so a playing video is not restarted.
     */
    public void play() {
        if (this.holder.videoPlayer.getState() != 3)
            this.holder.videoPlayer.start();
    }

    /**
     * Only playstate 2 starts the video, but the status is reported for any value. When
     * mCurrentPage is 6 the position is reported one lower. Example: setData with position 4 makes
     * the page 6, so postDelayedPlay(4, 2) starts playback and reports position 3. After setData
     * with -1 the page is 5 and positions are reported as given.
     */
    public void postDelayedPlay(int position, int playstate) {
        if (playstate == 2) {
            this.holder.videoPlayer.start();
        }
        if (this.mMessageHelper != null) {
            if (6 == this.mCurrentPage) {
                this.mMessageHelper.setPlayStatus(this.holder.videoPlayer, position - 1, playstate);

            } else
                this.mMessageHelper.setPlayStatus(this.holder.videoPlayer, position, playstate);
        }
    }

    /**
     * A null form returns at once and keeps the previous binding and helpers. Otherwise the fields
     * are stored first, because the content and header setup and all handlers read them.
     */
    public void setData(FunnyUserForm funnyUserForm, int position, ImageLoader imageLoader, DisplayImageOptions userOptions, DisplayImageOptions contentOptions, DisplayImageOptions vagueOptions, MessageHelper messageHelper, DeleteHelper deleteHelper, TokenClient tokenClient, int userIconStyle) {
        if (funnyUserForm == null)
            return;
        this.funnyUserForm = funnyUserForm;
        this.tokenClient = tokenClient;
        this.displayStyle = userIconStyle;
        this.deleteHelper = deleteHelper;
        this.mMessageHelper = messageHelper;
        // The page is chosen from the raw position before it is clamped. Example: -1 gives page 5
        // and position 0, while 3 gives page 6 and stays 3.
        this.mCurrentPage = (position < 0 ? 5 : 6);
        if (position <= 0)
            position = 0;
        setContent(imageLoader, contentOptions, vagueOptions, position, 0);
        setCommonHolder(this.holder, imageLoader, userOptions, position);
    }

    public void setMessageHelper(MessageHelper messageHelper) {
        this.mMessageHelper = messageHelper;
    }

    public void stopPlay() {
        this.holder.videoPlayer.stop();
    }

    public void showImageAfterAnimation()
    {
        this.holder.videoPlayer.showImageAfterAnimation();
    }

    /**
     * Called from the delete confirmation so the owning list can drop this item.
     */
    public static abstract interface DeleteHelper {
        public abstract void deleteItemOnList(FunnyUserForm funnyUser);
    }

    /**
     * Implemented by the list owner to track which controller last played and at what position,
     * and to stop or resume it.
     */
    public static abstract interface MessageHelper {
        public abstract void clearPlayStatus(int playStatus);

        public abstract FunnyVideoController getLastPlayView();

        public abstract void resumePlay();

        public abstract void setPlayStatus(FunnyVideoController controller, int position, int playStatus);

        public abstract void showKeyboard();

        public abstract void stopLastPlay();
    }

    /**
     * Callback object BottomOp uses for delete and replay; it reaches this item's form, token
     * client and helpers through the outer instance.
     */
    public class BottomEntity implements BottomOp.BottomOpHelper {
        public BottomEntity() {
        }

        /**
         * Asks for confirmation. With a network, upload 2 or 0 also sends a DeleteContent request
         * for cid, and the item is removed from the list for every upload value. Without a network
         * only upload 3, -1 or 1 is removed locally; any other value shows a toast and keeps the
         * item. Cancelling resumes playback.
         */
        public void deleteListViewItem(final Context itemContext, final int position, final int upload, final long cid) {
            MyDialogFragment dialog = MyDialogFragment.newInstance(-1, 2131165772, "", 2131165263, -1, 2131165233, null, true);
            dialog.setPositiveClick(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (CommonDefine.hasNetwork(FunnnyItemLayout.this.context)) {
                        if ((upload == 2) || (upload == 0)) {
                            DeleteContent del = new DeleteContent(FunnnyItemLayout.this.tokenClient);
                            List args = new ArrayList();
                            args.add(String.valueOf(cid));
                            del.init(new LoadListenner() {
                                public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                                    Log.d("qupai_delete", " 删除成功");
                                    ToastUtil.showToast(FunnnyItemLayout.this.context, 2131165267);
                                }

                                public void onLoadError(int errorCode, Object message, DataLoader.LoadType operation) {
                                    Log.d("qupai_delete", " 删除失败");
                                    ToastUtil.showToast(FunnnyItemLayout.this.context, 2131165264);
                                }
                            }
                                    , null, args);
                            del.loadData(DataLoader.LoadType.RELOAD);
                        }

                        // Local removal runs right after the request is sent, without waiting for
                        // its reply; the reply only shows a toast. It removes the outer
                        // funnyUserForm, not an item looked up by cid.
                        if (FunnnyItemLayout.this.deleteHelper != null)
                            FunnnyItemLayout.this.deleteHelper.deleteItemOnList(funnyUserForm);
                    }
                    else if ((upload == 3) || (upload == -1) || (upload == 1))
                    {
                        if (FunnnyItemLayout.this.deleteHelper != null)
                            FunnnyItemLayout.this.deleteHelper.deleteItemOnList(funnyUserForm);
                    }
                    else ToastUtil.showToast(FunnnyItemLayout.this.context, 2131165234);
                }
            }
            );
            dialog.setNegativeClick(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (FunnnyItemLayout.this.mMessageHelper != null)
                        FunnnyItemLayout.this.mMessageHelper.resumePlay();
                }
            }
            );
            dialog.show(((FragmentActivity)FunnnyItemLayout.this.context).getSupportFragmentManager(), "dialog");
        }

        /**
         * Resumes playback through the MessageHelper when one is set.
         */
        public void rePlay()
        {
            Log.d("AUTOPLAY", "保存对话框消失后回调，恢复视频播放");
            if (FunnnyItemLayout.this.mMessageHelper != null)
                FunnnyItemLayout.this.mMessageHelper.resumePlay();
        }


    }

    /**
     * Looks up the item's child views once so binding does not search the tree again. head keeps
     * the root view, so setVisible shows or hides the whole item.
     */
    public class CommonHolder {
        TextView userAccount;
        CircularImageView userIcon;
        LinearLayout head_name_layout;
        TextView userDesc;
        ImageView msg_unread_indicator_image;
        ImageView funny_like;
        LinearLayout funny_like_type;
        WebView funny_like_anim;
        View funny_comment;
        View funny_more;
        View funny_sms;
        ImageView gender;
        TextView funny_tv_follow;
        TextView funny_tv_like;
        TextView funny_tv_comment;
        TextView follow_fans;
        View head;

        public CommonHolder(View view) {
            this.userAccount = ((TextView) view.findViewById(R.id.funny_account));
            this.userIcon = ((CircularImageView) view.findViewById(R.id.funny_head));
            this.head_name_layout = (LinearLayout) view.findViewById(R.id.head_name_layout);
            this.userDesc = ((TextView) view.findViewById(R.id.usr_desc));
            this.msg_unread_indicator_image = ((ImageView) view.findViewById(R.id.msg_unread_indicator_image));
            this.funny_like = ((ImageView) view.findViewById(R.id.funny_like));
            this.funny_like_type = ((LinearLayout) view.findViewById(R.id.funny_like_type));
            this.funny_like_anim = ((WebView) view.findViewById(R.id.funny_like_anim));
            this.funny_comment = view.findViewById(R.id.funny_comment);
            this.funny_more = view.findViewById(R.id.funny_more);
            this.funny_sms = view.findViewById(R.id.funny_sms);
            this.gender = ((ImageView) view.findViewById(R.id.genger));
            this.funny_tv_follow = ((TextView) view.findViewById(R.id.funny_tv_follow));
            this.funny_tv_like = ((TextView) view.findViewById(R.id.funny_tv_like));
            this.funny_tv_comment = ((TextView) view.findViewById(R.id.funny_tv_comment));
            this.follow_fans = ((TextView) view.findViewById(R.id.funny_follow_fans));
            this.head = view;
        }

        public void setVisible(int visible) {
            this.head.setVisibility(visible);
        }
    }

    /**
     * Adds the video controller, built on the funny_video frame found through the outer layout's
     * view rather than the constructor argument.
     */
    public class Holder extends CommonHolder {
        boolean needInflate;
        int position;
        FunnyVideoController videoPlayer;

        public Holder(View view) {
            super(view);
            videoPlayer = new FunnyVideoController((FrameLayout) FunnnyItemLayout.this.view.findViewById(R.id.funny_video));

        }
    }

}
