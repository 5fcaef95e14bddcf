/*
 * A RecyclerView view holder that binds one funny-feed entry to its row: the poster's header, a
 * follow or add-friend button, a video player and the like, comment, share and more actions.
 * setData is the entry point. It stores the token client, the play-coordinating message helper and
 * the delete callback, then binds the video and click handlers, then the header. Network work goes
 * through loader objects whose LoadListenner callbacks update the views and the shared
 * FunnyUserForm. Only one video should play across rows: handlers stop the helper's last play
 * before opening a profile or the more dialog, and dialog callbacks resume it. A like runs a
 * WebView animation and a server request in parallel, and the isAnimaEnd and isLiked flags join
 * the two.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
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
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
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
import com.duanqu.qupai.ui.home.TimelineMessageLayout;
import com.duanqu.qupai.ui.home.VideoControler;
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
 * One instance is created per inflated row and is reused for different items. Each setData call
 * replaces the bound form, the callbacks and every click listener.
 */
public class FunnyItemLayout extends RecyclerView.ViewHolder {

    /**
     * Values for displayStyle, which comes in through setData. The profile click handlers compare
     * it with PERSONALSTYLE.
     */
    public  static final int HOMESTYLE = 0;
    public static final int PERSONALSTYLE =1;
    /**
     * Values for mCurrentPage. setData picks DETAILPAGE when the position passed in is negative
     * and HOMEPAGE otherwise.
     */
    private static final int DETAILPAGE = 5;//详情
    private static final int HOMEPAGE = 6;//首页
    /**
     * 用户手动播放
     */
    public static final int USER_PLAY = 1;
    /**
     * 自动播放视频
     */
    static final int AUTO_PLAY = 2;
    /**
     * 用户手动停止播放
     */
    public static final int USER_STOP = 3;

    static final int AUTO_STOP = 4;

    /**
     * Holds the row's views and its FunnyVideoController. It is built once in the constructor and
     * reused for every bind.
     */
    private Holder holder;
    /**
     * The item from the latest setData call. The delete dialog hands this object to deleteHelper.
     */
    FunnyUserForm funnyUserForm;
    public Context context;

    /**
     * The like type currently applied to the item, with 0 meaning none. setClick seeds it from the
     * content, and only a successful like response changes it afterwards.
     */
    private int mCurrentType; //点赞类型
    /**
     * Index of the next like-type image for the chained scale animation. It is reset to 0 when the
     * video stops.
     */
    private int likeTypeImage;
    /**
     * Set when a like request succeeds. It is cleared together with isAnimaEnd once both the
     * animation and the response are done.
     */
    private boolean isLiked = false;
    /**
     * Read by postDelayedPlay to shift the position it reports by one when it equals HOMEPAGE.
     */
    private int mCurrentPage;

    /**
     * The Holder has to exist before LikeTypeView is created, because LikeTypeView wraps
     * holder.funny_like_type. Building the Holder also creates the video controller from the
     * container view. The view is tagged with this object so that code holding only the row view
     * can get back to its holder.
     */
    public FunnyItemLayout(View view) {
        super(view);
        context = view.getContext();
        holder = new Holder(itemView);
        view.setTag(this);
        likeTypeView = new LikeTypeView(holder.funny_like_type);
        likeTypeImage = 0;
    }
    /**
     * Passed to BottomOp as its callback, so delete and replay requests from the more dialog come
     * back into this row.
     */
    BottomEntity bottomentity = new BottomEntity();
    private LikeTypeView likeTypeView;
    private TimelineMessageLayout.MessageHelper mMessageHelper;
    public static final int FRIENDS_START_HANDLER = 1;

    /**
     * deleteHelper, tokenClient and displayStyle are all assigned in setData. They stay null or
     * zero until the first bind with non-null data.
     */
    private DeleteHelper deleteHelper;
    private TokenClient tokenClient;
    protected SinaBindEntry sinaBind = new SinaBindEntry();
    private int displayStyle;

    public static boolean isLogin() {
        return true;
    }
    /**
     * The callback that the more dialog's operations call back into. It confirms and carries out
     * deletion, and it resumes playback after the save dialog closes.
     */
    public class BottomEntity implements BottomOp.BottomOpHelper {
        @Override
        public void deleteListViewItem(final Context dialogContext, final int position, final int upload,
                                      final long cid) {
            // Builds a confirm dialog. The positive button performs the delete and the negative
            // button only resumes playback.
            MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.global_edit_delete, "",
                    R.string.global_edit_commds, -1, R.string.global_dialog_cancel, null, true);
            dialog.setPositiveClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The upload value decides the path. With a network, upload 2 or 0 also sends
                    // a server delete. Without a network, only 3, -1 or 1 allow a local removal;
                    // any other value shows a needs-network toast.
                    if (CommonDefine.hasNetwork(FunnyItemLayout.this.context)) {
                        if  (upload == 2 || upload == 0 ) {
                            // The content id goes to the server as a string in the loader's
                            // argument list. Its callbacks only log and show a toast; they do not
                            // touch the list.
                            DeleteContent del = new DeleteContent(tokenClient);
                            List<Object> args = new ArrayList<>();
                            args.add(String.valueOf(cid));
                            del.init(new LoadListenner() {
                                @Override
                                public void onLoadError(int errorCode, Object message, DataLoader.LoadType op) {
                                    Log.d("qupai_delete", " 删除失败");
                                    ToastUtil.showToast(context, R.string.delete_fail);
                                }

                                @Override
                                public void onLoadEnd(Object data, int statecode, DataLoader.LoadType op) {
                                    Log.d("qupai_delete", " 删除成功");
                                    ToastUtil.showToast(context, R.string.delete_success);
                                }
                            }, null, args);
                            del.loadData(DataLoader.LoadType.RELOAD);
                        }
                        // The row is removed from the list right away, without waiting for the
                        // server reply. It is removed even when upload is neither 2 nor 0 and no
                        // request is sent.
                        if (deleteHelper != null){
                            deleteHelper.deleteItemOnList(funnyUserForm);
                        }
                    }else {
                        if (upload == 3 || upload == -1 || upload == 1) {
                            if (deleteHelper != null){
                                deleteHelper.deleteItemOnList(funnyUserForm);
                            }
                        } else  {
                            ToastUtil.showToast(context,R.string.delete_failed_need_net);
                        }
                    }
                }
            });
            // Cancelling returns to the video that was playing before the more dialog stopped it.
            dialog.setNegativeClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mMessageHelper != null) {
                        mMessageHelper.resumePlay();
                    }
                }
            });
            // The row's context must be a FragmentActivity, or this cast throws.
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");
        }

        @Override
        public void rePlay() {
            Log.d("AUTOPLAY","保存对话框消失后回调，恢复视频播放");
            if (mMessageHelper != null) {
                mMessageHelper.resumePlay();
            }
        }
    }

    public void setSinaBind(SinaBindEntry sinaBind) {
        this.sinaBind = sinaBind;
    }

    /**
     * Wires every per-item click handler. It also snapshots the item's current like type into
     * mCurrentType, using 0 when the form has no content.
     */
    private void setClick(final FunnyUserForm funnyUserForm, final int position) {
        mCurrentType = funnyUserForm.getContent() != null ? funnyUserForm.getContent().getLikeType() : 0;
        final FunnyUserForm funnuser = funnyUserForm;
        /*点击播放视频*/
        holder.videoPlayer.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the video toggle playback only when the controller does not allow
                // ignoring play.
                if (!isAllowIgnorePlay()) {
                // When the player reports state 3, the tap pauses it and the helper's play status
                // is cleared. Any other state takes the start branch below.
                if (holder.videoPlayer.getState() == 3) {
                    Log.w("AUTOPLAY", "用户暂停了当前正在播放的视频.");
                    holder.videoPlayer.pause();
                    if (mMessageHelper != null) {
                        mMessageHelper.clearPlayStatus(AUTO_PLAY);
                    }
                } else {
                    UmengTrackingAgent.getInstance(context).sendEvent("video_manualplay");
                    // Before this row starts, the helper stops a different row's player, so that
                    // at most one video plays at a time.
                    if (mMessageHelper != null && holder.videoPlayer != mMessageHelper.getLastPlayView()) {
                        Log.w("AUTOPLAY", "用户点击了非当前视频.停止当前正在播放的视频");
                        mMessageHelper.stopLastPlay();
                    }
                    Log.w("AUTOPLAY", "播放用户点击的视频的视频");
                    holder.videoPlayer.start();
                    if (mMessageHelper != null) {
                        // Manual starts are recorded with the AUTO_PLAY status, the same value
                        // that postDelayedPlay uses.
                        mMessageHelper.setPlayStatus(holder.videoPlayer, position, AUTO_PLAY);
                    }
                }
           }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                          }
        });
        // A like tap does nothing offline except show a toast. Online, it starts the matching
        // animation and the server request together.
        holder.funny_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonDefine.hasNetwork(context)) {
                    ToastUtil.showToast(context, R.string.global_network_not_good);
                } else {
                    // If the current type is 1, the tap plays the cancel path (type 0, operation
                    // 3), which has no web animation. Any other non-zero type plays the change
                    // path, and no like plays the add path. Both of those use animation type 1.
                    if (mCurrentType != 0) {
                        if (mCurrentType == 1){
                            likeAnimation(0, 3);
                        }else {
                            likeAnimation(1, 2);
                        }
                    } else {
                        likeAnimation(1, 1);
                    }
                    // The request always sends like type 1. The response handler then decides
                    // between add, cancel and change by comparing 1 with mCurrentType.
                    addLikeToServer(funnuser, 1);
                }
            }
        });
        likeTypeView.setListener(new LikeTypeView.likeTypeClickListener() {
            @Override
            public void OnclickListener(View view, int type) {
            }
        });
        holder.funny_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimelineDetailPageActivity.show((BaseActivity) context, funnuser.getContent().getCid(), 3);
            }

        });
        // setSubstanceForm returns a SubstanceForm, which the share and more handlers capture for
        // their later clicks.
        setShareLayoutClick(holder.videoPlayer.setSubstanceForm(funnuser));
        setMoreLayoutClick(holder.videoPlayer.setSubstanceForm(funnuser), position);
    }

    /**
     * Share opens a private-message screen with the captured content. The context must be a
     * BaseActivity.
     */
    protected void setShareLayoutClick(final SubstanceForm sf) {
        holder.funny_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(context).sendEvent("video_chat");
                PersonalSmsActivity.show((BaseActivity) context, sf);
            }
        });
    }
    /**
     * The playing video is stopped before the more dialog opens. The dialog's dismiss listener in
     * broComFrameOp resumes it.
     */
    protected void setMoreLayoutClick(final SubstanceForm sf, final int position) {
        holder.funny_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(context).sendEvent("video_more");
                if (mMessageHelper != null) {
                    mMessageHelper.stopLastPlay();
                }
                broComFrameOp(position, sf);
            }
        });
    }
    /**
     * Opens the more-operations dialog for this content. Nothing happens for a negative position.
     * Any exception thrown while building or showing the dialog is caught and printed, and no
     * dialog appears.
     */
    protected void broComFrameOp(int position, SubstanceForm substance) {
        Log.d("Dialog","broComFrameOp 1：");
        if (position > -1) {
            try {
                // BottomOp receives bottomentity, so delete and replay actions from this dialog
                // run this row's BottomEntity methods.
                BottomOp bottomOp = new BottomOp(tokenClient, substance, null,
                        null, position, context, bottomentity, sinaBind,1);
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                final TimelineBottomOpDialog timelineBottomOpFragment = TimelineBottomOpDialog.newInstance();
                timelineBottomOpFragment.setmDialogFragmentHelper(bottomOp);
                timelineBottomOpFragment.setmList(bottomOp.mList);
                // Whichever way the dialog closes, playback is resumed through the message helper.
                timelineBottomOpFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d("AUTOPLAY","moredialog消失后回调，恢复视频播放");
                        if (mMessageHelper != null) {
                            mMessageHelper.resumePlay();
                        }
                    }
                });
                Log.d("Dialog","broComFrameOp 2："+System.currentTimeMillis());
                timelineBottomOpFragment.show(fragmentManager, "ChannelMoreDialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 与喜好对应的动画
     *
     * @param type
     * @param likeOperation 1=添加喜好, 2=更换喜好, 3=取消喜好
     */
    private void likeAnimation(int type, int likeOperation) {
        // Type 0 marks the animation as finished at once. This lets a cancel settle the like flags
        // as soon as the server answers.
        if (type == 0) {
            isAnimaEnd = true;
            showUserSetLike(type, likeOperation);
        } else {
            String likeAnimaUrl;
            // Types 1 to 5 each select an SVG asset, and any other type falls back to the love
            // asset.
            if (type == 1) {
                likeAnimaUrl = "file:///android_asset/zan/love/love.svg";
            } else if (type == 2) {
                likeAnimaUrl = "file:///android_asset/zan/kiss/kiss.svg";
            } else if (type == 3) {
                likeAnimaUrl = "file:///android_asset/zan/haha/haha.svg";
            } else if (type == 4) {
                likeAnimaUrl = "file:///android_asset/zan/cold/cold.svg";
            } else  if (type == 5) {
                likeAnimaUrl = "file:///android_asset/zan/drug/drug.svg";
            } else {
                likeAnimaUrl = "file:///android_asset/zan/love/love.svg";
            }
            // The WebView is made visible but fully transparent while the SVG loads. It turns
            // opaque only when the page has finished.
            holder.funny_like_anim.setVisibility(View.VISIBLE);
            holder.funny_like_anim.setAlpha(0);
            holder.funny_like_anim.loadUrl(likeAnimaUrl);
            holder.funny_like_anim.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.funny_like_anim.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            // Once loaded, the animation shows for 2000 ms and is then hidden. Only then is the
            // animation counted as finished and the flags checked.
            holder.funny_like_anim.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    holder.funny_like_anim.setAlpha(1);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.funny_like_anim.setVisibility(View.GONE);
                            isAnimaEnd = true;
                            showUserSetLike(type, likeOperation);
                        }
                    }, 2000);
                    super.onPageFinished(view, url);
                }
            });
        }
    }

    /**
     * True once the current like animation has finished. The server callback and the animation can
     * complete in either order.
     */
    private boolean isAnimaEnd;//当前点赞动画播放是否完毕
    /**
     * This is the meeting point of the two async paths. The flags are reset only when both the
     * animation has ended and a like response has arrived, and the type and operation arguments
     * are not read. Example: if the response comes first, isLiked is true but isAnimaEnd is false,
     * so nothing happens until the 2000 ms runnable calls this again.
     */
    private void showUserSetLike(int type, int likeOperation) {
        if (isAnimaEnd && isLiked) {
            //随时都可能收到网络返回变为已点赞
            isAnimaEnd = false;
            isLiked = false;
        }
    }
    /**
     * Like overlays are passed to the player only when it reports state 3 or 4.
     */
    private void addLikeToTanMu(int type, final int likeOperation ) {
        if (holder.videoPlayer != null && (holder.videoPlayer.getState() == 3 || holder.videoPlayer.getState() == 4)) {
            holder.videoPlayer.addLikeToTanMu(type, likeOperation);
        }
    }
    /**
     * Maps like types 1 to 5 to their icon drawables. The order of checks is 1, 2, 5, 3, 4, and
     * anything else gets the default icon.
     */
    private void setLikeImage(int type) {
        if (type == 1){
            holder.funny_like.setImageResource(R.drawable.hsg_8_festu_zand);
        } else  if (type == 2) {
            holder.funny_like.setImageResource(R.drawable.hsg_8_festu_zano);
        } else  if (type == 5) {
            holder.funny_like.setImageResource(R.drawable.hsg_8_festu_zaan);
        } else if (type == 3) {
            holder.funny_like.setImageResource(R.drawable.hsg_8_festu_zacy);
        } else if (type == 4) {
            holder.funny_like.setImageResource(R.drawable.hsg_8_festu_zalz);
        }else {
            holder.funny_like.setImageResource(R.drawable.hsg_8_festu_na);
        }
    }

    /**
     * Creates a new MediaPlayer for each call and plays the asset chosen by type. Type 4 and any
     * unlisted type use the cold sound. Failures are caught and printed.
     */
    private void playAnimaSound(int type) {
        MediaPlayer mPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd;
            if (type == 1) {
                afd = context.getAssets().openFd("like/like_type_love.mp3");
            } else if (type == 2) {
                afd = context.getAssets().openFd("like/like_type_kiss.mp3");
            } else if (type == 5) {
                afd = context.getAssets().openFd("like/like_type_drug.mp3");
            } else if (type == 3) {
                afd = context.getAssets().openFd("like/like_type_haha.mp3");
            } else {
                afd = context.getAssets().openFd("like/like_type_cold.mp3");
            }
            // The player reads from the asset's file descriptor using its offset and length,
            // because assets packed in the APK are not separate files.
            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // The completion listener stops and releases the player after one playback, so each
            // call's player frees itself once it finishes.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mPlayer != null) {
                        mPlayer.stop();
                        mPlayer.release();
                    }
                }
            });
            // prepare is synchronous, so start runs only after the data source is ready.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Pops one view by scaling it 0.65 to 1.2 in 50 ms, then 1.2 to 1.0 in 50 ms. It then chains
     * to the next like-type image.
     */
    private void likeTypeScaleAnima(final View view){
        final PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 0.65f, 1.2f);
        final PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 0.65f, 1.2f);
        ObjectAnimator animation1 =ObjectAnimator.ofPropertyValuesHolder(view, pvh1, pvh2);
        animation1.setInterpolator(new LinearInterpolator());
        animation1.setDuration(50);
        PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.0f);
        PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1.0f);
        ObjectAnimator animation2 =ObjectAnimator.ofPropertyValuesHolder(view, pvh3, pvh4);
        animation2.setInterpolator(new LinearInterpolator());
        animation2.setDuration(50);
        AnimatorSet animSet = new AnimatorSet();
        // Each start makes the view visible and increments likeTypeImage. Each end animates image
        // likeTypeImage while the count is below 5. Example: starting from 0, the first view makes
        // it 1, and images 1, 2, 3 and 4 follow; the start of image 4's run makes it 5, which ends
        // the chain.
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
                likeTypeImage++;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (likeTypeImage < 5) {
                    likeTypeScaleAnima(likeTypeView.getLikeTypeImageView(likeTypeImage));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // animation2 (shrink to 1.0) is scheduled to begin after animation1 (grow to 1.2) ends.
        animSet.play(animation2).after(animation1);
        animSet.start();
    }

    /**
     * Sends the content id and like type as strings. On success it updates the form's like count
     * and type, mCurrentType, and the like icon and counter.
     */
    private void addLikeToServer(final FunnyUserForm funnUser, final int likeType) {
        List<Object> args = new ArrayList<>();
        args.add(String.valueOf(funnUser.getContent().getCid()));
        args.add(String.valueOf(likeType));
        LikeLoader likeLoader = new LikeLoader(tokenClient);
        likeLoader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType op) {
                // isLiked is set before showUserSetLike runs, so a like animation that has already
                // ended is settled here.
                isLiked = true;
                // With no current like, this is an add: the count goes up by one and the type is
                // stored. Example: likeNum 4 becomes 5 and the counter shows 5.
                if (mCurrentType == 0){
                    showUserSetLike(likeType, 1);
                    holder.funny_like.setActivated(true);

                    funnUser.getContent().setLikeNum(funnUser.getContent().getLikeNum() + 1);
                    funnUser.getContent().setLikeType(likeType);
                    mCurrentType = likeType;
                } else  {
                    // Sending the type already applied is a cancel, which lowers the count and
                    // clears the type. A different type is a change, which leaves the count as it
                    // is.
                    if (mCurrentType == likeType) {
                        showUserSetLike(0, 3);
                        funnUser.getContent().setLikeNum(funnUser.getContent().getLikeNum() - 1);
                        funnUser.getContent().setLikeType(0);
                        mCurrentType = 0;
                        holder.funny_like.setActivated(false);
                    } else {
                        showUserSetLike(likeType, 2);
                        funnUser.getContent().setLikeType(likeType);
                        mCurrentType = likeType;
                        holder.funny_like.setActivated(true);
                    }
                }
                // A zero count shows the global_like string here. setVideo shows an empty label
                // for the same case.
                holder.funny_tv_like.setText(funnUser.getContent().getLikeNum() > 0
                    ? ("" + funnUser.getContent().getLikeNum())
                    : context.getString(R.string.global_like));

            }

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType op) {
                Log.d("LIKE", "like failed.");
                // Error codes 10003, 10005 and 30001 each get their own toast. Every other error
                // is reported as a poor network.
                if (errorCode == 10003) {
                    ToastUtil.showToast(context, R.string.forbidden_word);
                } else if (errorCode == 10005) {
                    ToastUtil.showToast(context, R.string.like_failed );
                } else if (errorCode == 30001) {
                    ToastUtil.showToast(context, R.string.duangId_h20);
                } else {
                    ToastUtil.showToast(context, R.string.global_network_not_good );
                }
            }
        }, null, args);
        likeLoader.loadData(DataLoader.LoadType.RELOAD);
    }
    /**
     * Binds the header part of the row. The position parameter is accepted but not read.
     */
    private void setCommonHolder(CommonHolder modelHolder, FunnyUserForm data, final ImageLoader imageLoader, DisplayImageOptions headOp, final int position) {
        setUserHead(data, imageLoader, headOp, modelHolder);
    }

    /**
     * Binds the video and action counters first, then the click handlers. setClick reads content
     * that setVideo has just shown.
     */
    private void setContent(FunnyUserForm data, final ImageLoader imageLoader, DisplayImageOptions imageOptions, DisplayImageOptions vageOptions, int position, int firstCreate) {
        setVideo(data, holder, imageLoader, imageOptions, vageOptions, position, firstCreate);
        setClick(data, position);
    }



    /**
     * Fills the header from the item's user and sets up the profile and follow clicks. It needs
     * tokenClient, which setData assigns before calling it.
     */
    private void setUserHead(final FunnyUserForm mUserForm, ImageLoader imageLoader, DisplayImageOptions headOp, CommonHolder modelHolder){
        final SimpleUserForm subscriber = mUserForm.getUser();
        imageLoader.displayImage(subscriber.getAvatar(), new CircularImageViewAware(holder.userIcon), headOp);
        String memo = subscriber.getMemo();
        // A non-empty memo is shown in place of the nickname.
        if (TextUtils.isEmpty(memo)) {
            modelHolder.userAccount.setText(subscriber.getNickName());
        } else {
            modelHolder.userAccount.setText(memo);
        }
        if (!TextUtils.isEmpty(subscriber.getSignature())) {
            holder.userDesc.setText(subscriber.getSignature());
            holder.userDesc.setVisibility(View.VISIBLE);
        } else {
            holder.userDesc.setVisibility(View.GONE);
        }
        // Sex 0 leaves the gender icon not activated, and any other value activates it. The
        // drawable state then selects the icon.
        if (subscriber.getSex() == 0) {
            holder.gender.setActivated(false);
        } else {
            holder.gender.setActivated(true);
        }
        // The unread indicator shows only when the user's isNew value is 1. Any profile click
        // hides it again.
        if (mUserForm.getUser().getIsNew() == 1) {
            holder.msg_unread_indicator_image.setVisibility(View.VISIBLE);
        } else {
            holder.msg_unread_indicator_image.setVisibility(View.GONE);
        }

        // The avatar click also sends a tracking event and stops the playing video before opening
        // the profile.
        modelHolder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.msg_unread_indicator_image.setVisibility(View.GONE);
                UmengTrackingAgent.getInstance(context).sendEvent("video_avatar");
                if (mMessageHelper != null) {
                    mMessageHelper.stopLastPlay();
                }
                if (displayStyle == PERSONALSTYLE) {
                    ProfileActivity.show((BaseActivity) context, subscriber.getUid());
                } else {
                    ProfileActivity.show((BaseActivity) context, subscriber.getUid());
                }
            }
        });
        modelHolder.userAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.msg_unread_indicator_image.setVisibility(View.GONE);
                if (mMessageHelper != null) {
                    mMessageHelper.stopLastPlay();
                }
                if (displayStyle == PERSONALSTYLE) {
                    ProfileActivity.show((BaseActivity) context, subscriber.getUid());
                } else {
                    ProfileActivity.show((BaseActivity) context, subscriber.getUid());
                }
            }
        });
        // Users who can be followed get a follow toggle whose text and state reflect isFollowed.
        // Otherwise the button offers to add a friend, or it is hidden when the user is already
        // followed.
        if (subscriber.isCanFollow()) {
            holder.funny_tv_follow.setVisibility(View.VISIBLE);
            if (mUserForm.isFollowed()){
                holder.funny_tv_follow.setActivated(true);
                holder.funny_tv_follow.setText(itemView.getResources().getText(R.string.like_added));
            } else {
                holder.funny_tv_follow.setActivated(false);
                holder.funny_tv_follow.setText(itemView.getResources().getText(R.string.global_add_follow));
            }
        } else {
           if (mUserForm.isFollowed()){
               holder.funny_tv_follow.setVisibility(View.GONE);
           } else {
               holder.funny_tv_follow.setVisibility(View.VISIBLE);
               holder.funny_tv_follow.setActivated(false);
               holder.funny_tv_follow.setText("+ " + itemView.getResources().getText(R.string.add_friend));
           }
        }
        // The button is always hidden for the signed-in user's own entry. This overrides the
        // visibility chosen above.
        if (subscriber.getUid() == tokenClient.getUid()) {
            holder.funny_tv_follow.setVisibility(View.GONE);
        }
        // The fans count is shown only when positive, with the fans label appended. Example: 12
        // becomes "12" followed by the label.
        if (mUserForm.getFansNum() > 0) {
            holder.follow_fans.setVisibility(View.VISIBLE);
            holder.follow_fans.setText(mUserForm.getFansNum() + context.getResources().getString(R.string.personal_page_fans));
        } else {
            holder.follow_fans.setVisibility(View.GONE);
        }
        // isCanFollow is read again at click time, choosing between a follow or unfollow request
        // and a friend request.
        holder.funny_tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subscriber.isCanFollow()) {
                    followClick(mUserForm, holder);
                } else {
                    addFriend(subscriber.getUid());
                }

            }
        });

        holder.head_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.msg_unread_indicator_image.setVisibility(View.GONE);
                ProfileActivity.show((BaseActivity) itemView.getContext(), mUserForm.getUser().getUid());
            }
        });
    }

    /**
     * Disables the button while the friend request is pending. Both callbacks enable it again, so
     * the user cannot send a duplicate request in the meantime.
     */
    private void addFriend(long uid) {
        holder.funny_tv_follow.setEnabled(false);
        FriendsSendRequest request = new FriendsSendRequest(tokenClient);
        List<Object> args = new ArrayList<>();
        args.add(uid);
        request.init(new LoadListenner() {
            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType op) {
                // Only error 10003 shows a toast. Other failures just enable the button again.
                if (errorCode == 10003) {
                    ToastUtil.showToast(context, R.string.forbidden_word);
                }
                holder.funny_tv_follow.setEnabled(true);
            }
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType op) {
                holder.funny_tv_follow.setEnabled(true);
                ToastUtil.showToast(context,R.string.add_friend_success);
                holder.funny_tv_follow.setText(itemView.getResources().getText(R.string.friend_request_sent));
            }
        }, null, args);
        request.loadData();
    }


    /**
     * The item's current isFollowed decides whether to unfollow or follow. The form and the button
     * change only in the success callbacks.
     */
    private void followClick(final FunnyUserForm funnyUser, final Holder itemHolder) {
        if (funnyUser.isFollowed()) {
            UmengTrackingAgent.getInstance(itemView.getContext()).sendEvent("home_fun_unfollow");

            // The unfollow request sends the user's uid as a long, not a string.
            FunnyUnFollowLoader mFunnyUnFollowLoader = new FunnyUnFollowLoader(tokenClient);
            List<Object> list = new ArrayList<>();
            list.add(funnyUser.getUser().getUid());
            mFunnyUnFollowLoader.init(new LoadListenner() {
                @Override
                public void onLoadError(int errorCode, Object obj, DataLoader.LoadType op) {
                }

                @Override
                public void onLoadEnd(Object data, int statecode, DataLoader.LoadType op) {
                    funnyUser.setFollowed(false);
                    itemHolder.funny_tv_follow.setActivated(false);
                    holder.funny_tv_follow.setText(context.getText(R.string.global_add_follow));
                }
            }, null, list);
            mFunnyUnFollowLoader.loadData(DataLoader.LoadType.RELOAD);
            return;
        } else {
            UmengTrackingAgent.getInstance(itemView.getContext()).sendEvent("home_fun_follow");
            FunnyFollowLoader mFunnyFollowLoader = new FunnyFollowLoader(tokenClient);
                List<Object> list = new ArrayList<>();
                list.add(funnyUser.getUser().getUid());
                mFunnyFollowLoader.init(new LoadListenner() {
                    @Override
                    public void onLoadError(int errorCode, Object obj, DataLoader.LoadType op) {

                    }

                    @Override
                    public void onLoadEnd(Object data, int statecode, DataLoader.LoadType op) {

                        AppGlobalSetting sp = new AppGlobalSetting(context);

                        // The success toast is shown for the first three successful follows only,
                        // counted in a persisted setting. Example: stored values 0, 1 and 2 each
                        // show the toast and increment; at 3 it stops.
                        int follow_num = sp.getIntConfigItem("funny_follow_success_num", 0);
                        if (follow_num < 3) {
                            sp.saveConfigItem("funny_follow_success_num", follow_num + 1);
                            ToastUtil.showToast(context, context.getString(R.string.follow_friend_add));
                        }

                        funnyUser.setFollowed(true);
                        itemHolder.funny_tv_follow.setActivated(true);
                        holder.funny_tv_follow.setText(context.getText(R.string.like_added));
                    }
                }, null, list);
                mFunnyFollowLoader.loadData(DataLoader.LoadType.RELOAD);
        }
    }

    /**
     * Implemented by the list owner to remove an item's row. It is called from the delete confirm
     * dialog.
     */
    public interface DeleteHelper {
        void deleteItemOnList(FunnyUserForm data);
    }

    /**
     * Hands the form to the player, shows or hides the action bar depending on whether content
     * exists, and registers the video stop callback.
     */
    private void setVideo(final FunnyUserForm data1, final Holder holder, final ImageLoader imageLoader, final DisplayImageOptions
            mImageOptions, DisplayImageOptions vageOptions, final int position, final int vageFirstCreate) {
        holder.videoPlayer.initData( mImageOptions,  imageLoader,  data1,  tokenClient);
        // Without content, the like, comment, share and more controls are hidden.
        if (data1.getContent() != null) {
            holder.funny_like.setActivated(data1.getContent().getLikeType() != 0);
            // Zero like or comment counts show an empty label rather than a number.
            holder.funny_tv_like.setText(data1.getContent().getLikeNum() > 0 ? ("" + data1.getContent().getLikeNum()) : "");
            holder.funny_tv_comment.setText(data1.getContent().getCommentNum() > 0 ? ("" + data1.getContent().getCommentNum()) : "");
            holder.funny_like.setVisibility(View.VISIBLE);
            holder.funny_comment.setVisibility(View.VISIBLE);
            holder.funny_share.setVisibility(View.VISIBLE);
            holder.funny_more.setVisibility(View.VISIBLE);
        } else {
            holder.funny_like.setVisibility(View.GONE);
            holder.funny_comment.setVisibility(View.GONE);
            holder.funny_share.setVisibility(View.GONE);
            holder.funny_more.setVisibility(View.GONE);
        }

        // When the video stops, an open like-type panel is hidden and its image counter is reset.
        // The next scale chain then starts from the first image.
        holder.videoPlayer.setListener(new VideoControler.VideoStopListener() {
            @Override
            public void videoStop() {
                if (holder.funny_like_type.getVisibility() == View.VISIBLE) {
                    likeTypeImage = 0;
                    likeTypeView.setLikeTypeViewInVisiable();
                    holder.funny_like_type.setVisibility(View.GONE);
                }
            }
        });
    }

    public void pause() {
        holder.videoPlayer.pause();
    }
    /**
     * The player starts if it allows ignoring play or if the user's auto-play setting permits it.
     */
    public void start() {
        if (holder.videoPlayer.isAllowIgnorePlay() || isAllowPlay()) {
            holder.videoPlayer.start();
        }
    }

    /**
     * Reads the per-user autoPlayType setting, which defaults to 0. The value 1 allows play only
     * when the network state is 1, 2 always allows it, and any other value never does.
     */
    private boolean isAllowPlay() {
        boolean allow = false;
        AppGlobalSetting globalSetting = new AppGlobalSetting(context);
        int autoPlayType = globalSetting.getIntConfigItem("autoPlayType", 0,tokenClient.getUserForm().getUid());
        if (autoPlayType == 1) {
            int wifiState = CommonDefine.getNetWorkState(context);
            if (wifiState == 1) {
                allow = true;
            }
        } else if (autoPlayType == 2) {
            allow = true;
        }
        return allow;
    }

    public int getPlayState() {
        return holder.videoPlayer.getState();
    }

    /**
     * Starts the player unless it already reports state 3.
     */
    public void play() {
        if (holder.videoPlayer.getState() != 3) {
            holder.videoPlayer.start();
        }
    }

    /**
     * Only AUTO_PLAY actually starts the player. Any status is still reported to the helper.
     */
    public void postDelayedPlay(int position, int playstate) {
        if (playstate == AUTO_PLAY) {
            holder.videoPlayer.start();
        }
        if (mMessageHelper != null) {
            // For HOMEPAGE rows the reported position is one less. Example: position 4 is reported
            // as 3. For DETAILPAGE rows it is passed unchanged.
            if (6 == mCurrentPage) {
                mMessageHelper.setPlayStatus(holder.videoPlayer, position - 1, playstate);
            } else {
                mMessageHelper.setPlayStatus(holder.videoPlayer, position, playstate);
            }
        }
    }

    /**
     *
     * @param data
     * @param position
     * @param imageLoader 加载句柄
     * @param headOp 用户头像配置
     * @param imageOptions 视频缩略配置
     * @param mVageOptions 高斯模糊配置
     * @param messageHelper
     * @param deleteHelper
     * @param tokenCliens
     * @param displayStyle 显示类型
     */
    public void setData(FunnyUserForm data, int position, final ImageLoader imageLoader, DisplayImageOptions headOp, DisplayImageOptions imageOptions,
                        DisplayImageOptions mVageOptions, TimelineMessageLayout.MessageHelper messageHelper, DeleteHelper deleteHelper, TokenClient tokenCliens,int displayStyle){
        // Null data is ignored and the row keeps its previous binding. The fields are assigned
        // before any binding call, because setVideo and setUserHead read tokenClient and the
        // helpers.
        if (data != null) {
            tokenClient = tokenCliens;
            this.displayStyle = displayStyle;
            mMessageHelper = messageHelper;
            funnyUserForm = data;
            this.deleteHelper = deleteHelper;
            // The page kind is taken from the sign of the original position, before it is clamped.
            // Example: -1 gives DETAILPAGE, and 0 or more gives HOMEPAGE.
            mCurrentPage = position < 0 ? DETAILPAGE : HOMEPAGE;
            // Negative positions are clamped to 0. The position captured by the click handlers is
            // therefore never negative, so broComFrameOp's check passes.
            if (position <= 0) {
                position = 0;
            }
            // The 0 passed as firstCreate is forwarded to setVideo, which does not read it.
            setContent(data, imageLoader, imageOptions, mVageOptions, position, 0);
            setCommonHolder(holder, data, imageLoader, headOp, position);
        }
    }
    /**
     * The row's full view set. It adds the video controller built on the container view inside the
     * row.
     */
    public class Holder extends CommonHolder {
        boolean needInflate;
        int position;
        /**
         * This field initializer reads the outer itemView. That works because the Holder is
         * created in the outer constructor after super has set itemView.
         */
        FunnyVideoController videoPlayer = new FunnyVideoController(
                (FrameLayout) itemView.findViewById(R.id.container));

        public Holder(View view) {
            super(view);
        }
    }

    /**
     * Looks up the row's header and action views once by id, so that binding does not repeat
     * findViewById.
     */
    public class CommonHolder {
    /*用户*/
        TextView userAccount;
        CircularImageView userIcon;
        TextView userDesc;

        LinearLayout head_name_layout;
        /*点赞和更多*/
        ImageView funny_like;
        ImageView funny_more;
        ImageView funny_share;
        LinearLayout funny_like_type;
        WebView funny_like_anim;
        TextView funny_tv_like;
        TextView funny_tv_comment;
        TextView funny_tv_follow;
        ImageView msg_unread_indicator_image;

        View funny_comment;
        ImageView gender;
        TextView follow_fans;

        View head;
        /**
         * Each lookup returns null when the layout lacks that id. The binding code then fails when
         * it touches that view.
         */
        public CommonHolder(View view){
            userAccount =  (TextView) view.findViewById(R.id.userAccount);
            userIcon =  (CircularImageView) view.findViewById(R.id.userIcon);
            head_name_layout = (LinearLayout) view.findViewById(R.id.head_name_layout);
            userDesc =  (TextView) view.findViewById(R.id.userDesc);
            msg_unread_indicator_image = (ImageView) view.findViewById(R.id.msg_unread_indicator_image);

            funny_like = (ImageView) view.findViewById(R.id.funny_like);
            funny_share = (ImageView) view.findViewById(R.id.funny_share);
            funny_more = (ImageView) view.findViewById(R.id.funny_more);

            funny_like_type = (LinearLayout) view.findViewById(R.id.funny_like_type);

            funny_like_anim = (WebView) view.findViewById(R.id.funny_like_anim);
            funny_comment = view.findViewById(R.id.funny_comment);
            gender = (ImageView) view.findViewById(R.id.gender);

            funny_tv_follow = (TextView) view.findViewById(R.id.funny_tv_follow);
            funny_tv_like = (TextView) view.findViewById(R.id.funny_tv_like);
            funny_tv_comment = (TextView) view.findViewById(R.id.funny_tv_comment);
            follow_fans = (TextView) view.findViewById(R.id.follow_fans);
            head = view;
        }
        /**
         * Shows or hides the whole row view passed to the constructor.
         */
        public void setVisible(int visible){
            head.setVisibility(visible);
        }
    }

    /**
     * Callers can check this before deciding whether a row may start playing.
     */
    public boolean isAllowIgnorePlay() {
        return holder.videoPlayer.isAllowIgnorePlay();
    }

    public void stopPlay() {
        holder.videoPlayer.stop();
    }

    public void showImageAfterAnimation() {
        holder.videoPlayer.showImageAfterAnimation();
    }
}
