/*
 * Binds one timeline list row to an ActionForm. setData stores the caller's page code, display
 * style and helper callbacks. It then fills the text, counters, avatar and forward line, the
 * upload indicator and the video player, and wires the click listeners last. Playback across rows
 * goes through a MessageHelper: the row reports starts and pauses to it, and asks it to stop the
 * last-played video before opening another screen or sheet. Like and forward requests update the
 * ActionForm's counters and the row's icons in place when the async callback reports success. Row
 * removal is delegated to a DeleteHelper, and upload progress arrives through an UploadProgress
 * listener that is registered with UploadService by task key.
 */
package com.duanqu.qupai.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.Interface.NotifyIncreasePlayTime;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.FriendsActivity;
import com.duanqu.qupai.activity.ProfileActivitys;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.adapter.HSVAdapter;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.ContentForm;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.fragment.MyDialogFragment;
import com.duanqu.qupai.fragment.TimelineBottomOpFragment;
import com.duanqu.qupai.fragment.channel.BottomOp;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.DelTwt;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.LikeOrForwardPublishOp;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UploadService;
import com.duanqu.qupai.utils.UserContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TimelineMessageLayout
{

    /**
     * Inner view holder built in the constructor; every binding method reads and writes its views.
     */
    private Holder holder;
    /**
     * Page code supplied by setData. The values 1, 6, 11 and 12 change behaviour below:
     * detail-page arguments, strip redraws, the player's top flag and the reported row position.
     */
    private int mCurrentPage;

    /**
     * Caller-supplied playback coordinator. Most listeners check it for null, so a row bound
     * without one still shows its data but skips play tracking and does not open the more/share
     * sheets.
     */
    private MessageHelper mMessageHelper;
    /**
     * Receives the position to drop when a delete is confirmed; when null, the list is left as is.
     */
    private DeleteHelper mDelHelper;
    /**
     * Either HOMESTYLE or PERSONALSTYLE, set on each setData call and read by setUserHead and by
     * the avatar and name click listeners for action types 1 and 2.
     */
    private int displayStyle;
    /**
     * Single helper handed to every BottomOp this row opens, so delete and replay callbacks reach
     * this row's DeleteHelper and MessageHelper.
     */
    BottomEntity bottomentity = new BottomEntity();
    /**
     * Values for displayStyle; they are a separate set of codes from the play-state constants
     * below, even though both use 1.
     */
    public static  final  int HOMESTYLE =0;
    public static final int PERSONALSTYLE = 1 ;
    /**
     * Play-state codes passed to MessageHelper; postDelayedPlay starts the player only for
     * AUTO_PLAY.
     */
    public static  final  int USER_PLAY = 1;
    public static  final  int USER_STOP = 3;
    static  final  int AUTO_PLAY = 2;
    static  final  int AUTO_STOP = 4;
    /**
     * Root row view. It must be assigned before Holder is built, because Holder's field
     * initializers look up their children through it.
     */
    View view ;
    public Context context;
    /**
     * Progress sink registered with UploadService while the item is uploading. The bar's tag is
     * set to the bound item's upload key in setCommonHolder, so the tag comparison stops a
     * callback for another task key from moving this row's bar.
     */
    private UploadProgress uploadProgress = new UploadProgress() {
        @Override
        public void onProgressUpdate(int progress, String taskname) {
            if(holder.uploadprogress != null && taskname.equals(holder.uploadprogress.getTag())){
                holder.uploadprogress.setProgress(progress);
            }

        }
    };

    /**
     * Stores this binder as the view's tag so code holding only the View can recover it. The
     * assignment order matters, since Holder reads this.view while it is being constructed.
     */
    public TimelineMessageLayout(View view) {
        this.view =view;
        context =view.getContext();

        holder = new Holder(this.view);
        view.setTag(this);
    }


    public View getView()
    {
        return this.view;
    }

    /**
     * Zeroes the top margin of the parent layout; setData calls it only for position 0. It expects
     * the parent to sit in a RelativeLayout, otherwise the cast throws ClassCastException.
     */
    public void clearMargin()
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.parent.getLayoutParams();
        if (layoutParams != null)
            layoutParams.topMargin = 0;
    }

    /**
     * Installs the row's click listeners, capturing the ActionForm and position current at bind
     * time, so it has to run again on every setData.
     */
    private void setClick(final ActionForm actionform, final int position)
    {
        final  ActionForm af = actionform;
        holder.videoPlayer.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // When the player reports state 3, a click pauses it and tells the coordinator via
                // clearPlayStatus(2). In any other state the click starts this player, first
                // stopping the last-played one if it is a different view, then records this player
                // and position with play state 2.
                if(holder.videoPlayer.getState() == 3){
                    Log.w("AUTOPLAY", "用户暂停了当前正在播放的视频.");
                    holder.videoPlayer.pause();
                    if((mMessageHelper != null)){
                        mMessageHelper.clearPlayStatus(2);
                    }
                }else{
                    if((mMessageHelper  != null) && (holder.videoPlayer != mMessageHelper.getLastPlayView())){
                        Log.w("AUTOPLAY", "用户点击了非当前视频.停止当前正在播放的视频");
                        mMessageHelper.stopLastPlay();
                    }
                    Log.w("AUTOPLAY", "播放用户点击的视频的视频");
                    holder.videoPlayer.start();

                    if(mMessageHelper != null){
                        mMessageHelper.setPlayStatus(holder.videoPlayer, position,2);
                    }

                }
            }
        });

        // Like and forward receive the tapped view so it can be disabled while their request is in
        // flight.
        this.holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                like(af,v);
            }
        });
        // More button: stops current playback and opens the bottom sheet with operation code 6.
        // Nothing happens when no MessageHelper was supplied.
        this.holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("Dialog", "点击按钮的时间：" + System.currentTimeMillis());
                if ((mMessageHelper != null)) {
                    mMessageHelper.stopLastPlay();
                    broComFrameOp(af.getUpload(), position, af.getContent().getCid(), af.getActionType(), 6,af.getContent().getVideoUrl(),af.getContent().getShareUrl(),af.getContent().getThumbnailsUrl(),af.getContent().getIsPrivate(),af.getContent().getUser().getUid(),af.getContent().getDescription(),af.getContent().getPlayTime(),af.getActionUser().getNickName());
                }
            }
        });
        this.holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                forward(af, v);
            }
        });
        // Opens the detail page in mode 2 unless the page code is 11 or the upload code is 3, -1
        // or 1. On page 12 the last argument is 1 instead of 0.
        this.holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!isLogin()){
                    return;
                }
                int upload = af.getUpload();
                if ((11 != mCurrentPage) && (upload != 3) && (upload != -1) && (upload != 1)) {

                    if ((mMessageHelper != null)) {
                        mMessageHelper.stopLastPlay();
                    }

                    if(mCurrentPage  == 12){
                        TimelineDetailPageActivity.show((Activity) context, af, 2, position, 0,1);
                    }else {
                        TimelineDetailPageActivity.show((Activity) context, af, 2, position, 0,0);
                    }
                }
            }
        });
        // Share is refused with separate toasts for private content (isPrivate 1) and for upload
        // codes other than 0 or 2. Otherwise the sheet opens with operation code 5, but only when
        // a MessageHelper is present.
        this.holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Dialog", "点击按钮的时间：" + System.currentTimeMillis());
                if (af.getContent().getIsPrivate() != 1) {
                    if (af.getUpload() == 0 || af.getUpload() == 2) {
                        if ((mMessageHelper != null)) {
                            mMessageHelper.stopLastPlay();
                            broComFrameOp(af.getUpload(), position, af.getContent().getCid(), af.getActionType(), 5, af.getContent().getVideoUrl(), af.getContent().getShareUrl(), af.getContent().getThumbnailsUrl(), af.getContent().getIsPrivate(), af.getContent().getUser().getUid(), af.getContent().getDescription(), af.getContent().getPlayTime(), af.getActionUser().getNickName());
                        }
                    } else {
                        ToastUtil.showToast(context, R.string.noreleasevideo_noshare);
                        return;
                    }
                } else {
                    ToastUtil.showToast(context, R.string.privatevideo_noshare);
                }
            }
        });
        // Tapping the row itself uses the same gate as the comment button but opens the detail
        // page in mode 1.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int upload = af.getUpload();
                if ((11 != mCurrentPage) && (upload != 3) && (upload != -1) && (upload != 1)) {
                    if ((mMessageHelper != null))
                        mMessageHelper.stopLastPlay();

                    if(mCurrentPage  == 12){
                        TimelineDetailPageActivity.show((Activity) context, af, 1, position, 0,1);
                    }else {
                        TimelineDetailPageActivity.show((Activity) context, af, 1, position, 0,0);
                    }
                }
            }
        });
    }

    /**
     * Forward toggle. It rejects the user's own content, private content and upload codes 3 and
     * -1, and requires network before sending anything. The tapped view stays disabled until the
     * callback arrives, which blocks repeat taps. The callback always shows the returned message
     * and re-enables the view, but changes state only on success. Example: with forwardNum 7, a
     * successful callback with like true sets the filled icon, stores forward true and shows 8;
     * with like false it shows 6.
     */
    public void forward(final ActionForm af,View v){
        if(af.getContent().getUser().getUid() == UserContext.getInstance().getUserForm().getUid()){
            ToastUtil.showToast(context, R.string.self_notforward);
            return;
        }
        if(af.getContent().getIsPrivate() == 1){
            ToastUtil.showToast(context, R.string.cannotforwardself);
            return;
        }
        final  View cl = v;
        if(af.getUpload() != 3 && af.getUpload() != -1){
            boolean forward = af.getContent().isForward();
            if(!CommonDefine.hasNetwork(context)){
                ToastUtil.showToast(context, R.string.nonet_pleasetryagain);
                return;
            }
            if(cl !=null)
                cl.setEnabled(false);
            // The current forwarded flag is sent along with the request; the callback's third
            // argument, not this flag, decides the new icon and which way the count moves.
            LikeOrForwardPublishOp opHelper = new LikeOrForwardPublishOp();
            opHelper.addForward(af.getContent().getCid(), forward, new LikeOrForwardPublishOp.LikeOrForwardPublishOpHelper() {
                public void modifyLikeState(int message, boolean success, boolean like) {
                    if (success) {
                        if(like)
                        {
                            MobclickAgent.onEvent(context, "sum_Forward");
                            holder.zhuanfaImage.setImageResource(R.drawable.home_page_forwarding2);
                            af.getContent().setForward(like);
                            int forwardnum = af.getContent().getForwardNum();
                            forwardnum = forwardnum+1;
                            af.getContent().setForwardNum(forwardnum);
                            holder.replyText.setText(forwardnum +"");
                        }else{
                            holder.zhuanfaImage.setImageResource(R.drawable.home_page_forwarding);
                            af.getContent().setForward(like);
                            int forwardnum = af.getContent().getForwardNum();
                            forwardnum = forwardnum -1;
                            af.getContent().setForwardNum(forwardnum);
                            holder.replyText.setText(forwardnum +"");
                        }
                    }
                    ToastUtil.showToast(context, message);
                    if(cl !=null)
                        cl.setEnabled(true);

                }
            });
        }else {
            ToastUtil.showToast(context, R.string.cannotforwardunrelease);
        }
    }



    public static boolean isLogin() {
        return true;
    }

    /**
     * Like toggle with the same flow as forward: own-content check, upload gate (codes 3 and -1
     * refused), network check, a disabled view during the request, and the counter moved by one on
     * success. Example: likeNum 12 and a successful callback with like true store like true,
     * likeNum 13 and the filled icon.
     */
    public void like(final ActionForm af,View v){
        if(af.getContent().getUser().getUid() == UserContext.getInstance().getUserForm().getUid()){
            ToastUtil.showToast(context, R.string.cannotlikeself);
            return;
        }
        if(af.getUpload() != 3 && af.getUpload() != -1){
            boolean islike = af.getContent().isLike();
            if(!CommonDefine.hasNetwork(context)){
                ToastUtil.showToast(context, R.string.nonet_pleasetryagain);
                return;
            }

            if(v != null){
                v.setEnabled(false);
            }
            LikeOrForwardPublishOp opHelper = new LikeOrForwardPublishOp();
            opHelper.addLike(af.getContent().getCid(), islike, new LikeOrForwardPublishOp.LikeOrForwardPublishOpHelper() {
                public void modifyLikeState(int message, boolean success, boolean like) {
                    if (success) {
                        if(like)
                        {
                            MobclickAgent.onEvent(context, "sum_like");

                            holder.likeimage.setImageResource(R.drawable.home_page_like2);

                            af.getContent().setLike(like);
                            int likenum = af.getContent().getLikeNum();
                            likenum = likenum+1;
                            af.getContent().setLikeNum(likenum);
                            holder.likeText.setText(likenum+"");
                        }else{
                            holder.likeimage.setImageResource(R.drawable.home_page_like);
                            int likenum = af.getContent().getLikeNum();
                            af.getContent().setLike(like);
                            likenum =likenum -1;
                            af.getContent().setLikeNum(likenum);
                            holder.likeText.setText(likenum+"");
                        }
                    }
                    ToastUtil.showToast(context, message);
                    if(v != null){
                        v.setEnabled(true);
                    }


                }
            });
        }else {
            ToastUtil.showToast(context, R.string.cannotlikeunrelease);
        }
    }

    /**
     * Puts the current user, tagged with actiontype, at the head of the content's participant
     * list. On page 11 only, it then redraws the horizontal user strip. When the content has no
     * list yet, a fresh list holding just this entry is used for the drawing.
     */
    public void addOptionuserList(ActionForm af,ImageLoader imageLoader,DisplayImageOptions options,int actiontype){
        List<SimpleUserForm> optusers= af.getContent().getOptUsers();
        SimpleUserForm suf = new SimpleUserForm();
        UserForm uf = UserContext.getInstance().getUserForm();
        suf.setActionType(actiontype);
        suf.setAvatar(uf.getAvatar());
        suf.setIsNew(0);
        suf.setIsTalent(0);
        suf.setNickName(uf.getNickName());
        suf.setUid(uf.getUid());

        if(optusers != null ){
            optusers.add(0,suf);
        }else {
            optusers = new ArrayList<>();
            optusers.add(suf);
        }
        if(11 == mCurrentPage){
            setOperationList(optusers,imageLoader,options,af.getContent().getCid());
        }

    }

    /**
     * Removes the current user's entry that has a matching actiontype. The loop keeps the last
     * matching index, so if the user appears twice with the same type, only the later entry goes:
     * matches at 0 and 3 remove index 3. Nothing is redrawn when no entry matches.
     */
    public void reduceOptionuserList(ActionForm af,ImageLoader imageLoader,DisplayImageOptions options,int actiontype){
        List<SimpleUserForm> optusers= af.getContent().getOptUsers();
        if (optusers != null && optusers.size() > 0){
            int deleteindex = -1;
            for(int i=0;i<optusers.size();i++){
                SimpleUserForm suf = optusers.get(i);
                long suid = suf.getUid();
                long uid = UserContext.getInstance().getUserForm().getUid();
                int type = suf.getActionType();
                if(suid == uid && actiontype == type ){
                  deleteindex = i;
                }
            }
            if(deleteindex != -1){
                optusers.remove(deleteindex);
                if(11 == mCurrentPage){
                    setOperationList(optusers,imageLoader,options,af.getContent().getCid());
                }

            }
        }

    }

    /**
     * Sets the header through setUserHead, the timestamp, and the upload indicator for the item's
     * upload code. Codes -1 and 3 show the daichuan view, which starts an upload when tapped. Code
     * 1 shows the progress bar and registers the progress listener under the upload key. Code 2
     * clears the bar and unregisters the listener, code 0 hides both views, and any other code
     * only hides daichuan.
     */
    private void setCommonHolder(NotifyIncreasePlayTime commonAdapterHelper,
                                 CommonHolder commonHolder, final ActionForm actionform,
                                 ImageLoader imageLoader,
                                 DisplayImageOptions userOptions,final int position) {
        setUserHead(actionform, imageLoader, userOptions);
        CommonDefine.SetTime(actionform.getTime(), commonHolder.tweetTime);
        int upload = actionform.getUpload();
        String uploadKey = actionform.getUploadKey();
        // A null key becomes an empty string, so the register and unregister calls and the tag
        // comparison always receive a non-null string.
        uploadKey = (uploadKey==null) ? "" : uploadKey;
        if(upload == -1){
            holder.daichuan.setVisibility(View.VISIBLE);
            holder.uploadprogress.setVisibility(View.GONE);
            holder.uploadprogress.setProgress(0);
            holder.daichuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUploadPersonalVideo(actionform);
                }
            });
        }else if(upload == 2){
            holder.daichuan.setVisibility(View.GONE);
            holder.uploadprogress.setProgress(0);
            holder.uploadprogress.setVisibility(View.GONE);
            holder.uploadprogress.setTag(null);
            // Clearing the tag means later callbacks no longer match this bar.
            UploadService.getInstance().unRegistUploadProgressListener(uploadKey);
        }else if(upload == 3){
            holder.daichuan.setVisibility(View.VISIBLE);
            holder.uploadprogress.setVisibility(View.GONE);
            holder.uploadprogress.setProgress(0);
            UploadService.getInstance().unRegistUploadProgressListener(uploadKey);
            holder.daichuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUploadPersonalVideo(actionform);
                }
            });
        }else if(upload == 0){
            holder.daichuan.setVisibility(View.GONE);
            holder.uploadprogress.setProgress(0);
            holder.uploadprogress.setVisibility(View.GONE);
        }else if(upload == 1){
            holder.daichuan.setVisibility(View.GONE);
            holder.uploadprogress.setVisibility(View.VISIBLE);
            // Tagging the bar with the key is what lets uploadProgress match incoming callbacks to
            // this row.
            holder.uploadprogress.setTag(uploadKey);
            UploadService.getInstance().registUploadProgressListener(uploadKey, uploadProgress);
        }else{
            holder.daichuan.setVisibility(View.GONE);
        }

    }

    /**
     * Starts the upload according to CommonDefine's network state: 1 starts at once, 0 first asks
     * for confirmation in a dialog, and any other value shows a toast and does nothing. When
     * UploadService.start returns false, the toast shown depends on whether the page code is 1. On
     * success daichuan is hidden and the bar shown. In this class the progress listener is only
     * registered when setCommonHolder sees upload code 1.
     */
    private void startUploadPersonalVideo(final ActionForm af) {
        int state =  CommonDefine.getNetWorkState(context);
        if(state == 1){
            boolean result = UploadService.getInstance().start(af);
            if(result){
                holder.daichuan.setVisibility(View.GONE);
                holder.uploadprogress.setVisibility(View.VISIBLE);
            }else{
                if(1 == mCurrentPage)
                    ToastUtil.showToast(context, R.string.video_upload_already);
                else
                    ToastUtil.showToast(context, R.string.video_upload_nothome);

            }
        }else if(state == 0){
            MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.nowifi_is_upload, "", R.string.ok, -1, R.string.cancel, null, true);
            dialog.setPositiveClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean result = UploadService.getInstance().start(af);
                    if(result){
                        holder.daichuan.setVisibility(View.GONE);
                        holder.uploadprogress.setVisibility(View.VISIBLE);
                    }else{
                        if(1 == mCurrentPage)
                            ToastUtil.showToast(context, R.string.video_upload_already);
                        else
                            ToastUtil.showToast(context, R.string.video_upload_nothome);
                    }
                }
            });
            // The context must be a FragmentActivity to host the dialog; any other context makes
            // the cast throw.
            dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "dialog");
        }else{
            ToastUtil.showToast(context, R.string.slow_network);
        }
    }

    /**
     * Fills the description and the counters from the content. The description and its separator
     * are shown or hidden together, depending on whether the description is non-empty. The like
     * and forward icons use the filled variant when the matching flag is set.
     */
    private void setContent(ActionForm actionform, Holder contentHolder) {
        if (actionform.getContent() != null && !TextUtils.isEmpty(actionform.getContent().getDescription())) {
            contentHolder.channelTweetTxt.setTextSpan(actionform.getContent().getDescription(), actionform.getContent().getAtUsers());
            contentHolder.channelTweetTxt.setVisibility(View.VISIBLE);
            contentHolder._ChannelTextSeparator.setVisibility(View.VISIBLE);
        } else {
            contentHolder.channelTweetTxt.setVisibility(View.GONE);
            contentHolder._ChannelTextSeparator.setVisibility(View.GONE);
        }

		ContentForm cf = actionform.getContent();
		int likenum = cf.getLikeNum();
		if(cf.isLike()){
			contentHolder.likeimage.setImageResource(R.drawable.home_page_like2);
		}else{
			contentHolder.likeimage.setImageResource(R.drawable.home_page_like);
		}
        contentHolder.likeText.setText(likenum +"");

		int forwardNum = cf.getForwardNum();

        if(cf.isForward()){
            contentHolder.zhuanfaImage.setImageResource(R.drawable.home_page_forwarding2);
		}else{
			contentHolder.zhuanfaImage.setImageResource(R.drawable.home_page_forwarding);
		}
        contentHolder.replyText.setText("" + forwardNum);
        int commentNum = cf.getCommentNum();
        contentHolder.commentText.setText("" + commentNum);
    }

    /**
     * Updates the comment counter text without a full rebind.
     */
    public void setCommentNumber(int num){

        holder.commentText.setText("" + num);
    }

    /**
     * Chooses whose avatar and name the row shows and whether the secondary line appears, by
     * action type and display style. The state icon is visible for isPrivate 1 or 2, and the
     * action icon for a talent action user. Type 0 shows the action user. Types 1 and 2 show the
     * receiving user in PERSONALSTYLE, or the action user plus a forward line naming the receiving
     * user in HOMESTYLE. Type 8 adds a send-to line with the receiving user and send count, and
     * type 9 a send-to line with a fixed label. Other types show only the action user.
     */
    private void setUserHead(ActionForm actionform,
                             ImageLoader imageLoader,
                             DisplayImageOptions options) {
        if (holder != null) {
            int type = actionform.getActionType();
            int isPrivate = actionform.getContent().getIsPrivate();

                if(isPrivate == 1){
                    holder.video_user_state_icon.setVisibility(View.VISIBLE);

                }else if(isPrivate == 2){
                    holder.video_user_state_icon.setVisibility(View.VISIBLE);

                }else
                {
                    holder.video_user_state_icon.setVisibility(View.GONE);
                }

               final SimpleUserForm acuser =actionform.getActionUser();
               final SimpleUserForm revuser =actionform.getRevActionUser();
                int isTalent =  actionform.getActionUser().getIsTalent();
               if(isTalent == 1){
                   holder.video_user_action_icon.setVisibility(View.VISIBLE);

              }else
               {
                   holder.video_user_action_icon.setVisibility(View.GONE);
               }

                if(type==0){
                    if(isPrivate == 1){
                       holder.video_user_state_icon.setImageResource(R.drawable.home_private_send);
                    }
                    String iconurl = acuser.getAvatar();
                    imageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userIcon), options);
                    holder.videoforwardinfo.setVisibility(View.GONE);
                    if(acuser.getIsNew() == 1){
                        Drawable drawable = context.getResources().getDrawable(R.drawable.personal_hp_daren);
                        holder.userAccount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,null);
                        holder.userAccount.setCompoundDrawablePadding(10);
                    }
                    holder.userAccount.setText(acuser.getNickName());
                }else if(type == 1 ||type == 2  ){
                    if(isPrivate == 1 && type == 2){
                        holder.video_user_state_icon.setImageResource(R.drawable.home_private_recv);
                    }
                    if(displayStyle == PERSONALSTYLE){
                        String iconurl= revuser.getAvatar();
                        imageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userIcon), options);
                        holder.videoforwardinfo.setVisibility(View.GONE);
                        if(revuser.getIsNew() == 1){
                            Drawable drawable = context.getResources().getDrawable(R.drawable.personal_hp_daren);
                            holder.userAccount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,null);
                            holder.userAccount.setCompoundDrawablePadding(10);
                        }
                        holder.userAccount.setText(revuser.getNickName());

                    }else if(displayStyle == HOMESTYLE){
                        String   iconurl = acuser.getAvatar();
                       imageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userIcon), options);
                       holder.videoforwardinfo.setVisibility(View.VISIBLE);
                        String forwardAccount = revuser.getNickName();
                        setTextBySpan(R.string.forward,forwardAccount,0,holder.videoforwardfrom,revuser);
                        if(acuser.getIsNew() == 1){
                            Drawable drawable = context.getResources().getDrawable(R.drawable.personal_hp_daren);
                            holder.userAccount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,null);
                            holder.userAccount.setCompoundDrawablePadding(10);
                        }
                        holder.userAccount.setText(acuser.getNickName());
                    }


                }else{

                if(type == 8){
                    String   iconurl = acuser.getAvatar();
                    imageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userIcon), options);
                    long revuid= revuser.getUid();
                    if(revuid > 0 ){
                        holder.video_user_state_icon.setImageResource(R.drawable.home_private_send);
                        holder.videoforwardinfo.setVisibility(View.VISIBLE);
                        String forwardAccount = revuser.getNickName();
                        int sendcount = actionform.getContent().getSendCount();
                        setTextBySpan(R.string.sendto,forwardAccount,sendcount,holder.videoforwardfrom,revuser);
                    }else if(revuid <= 0 ){
                        holder.video_user_state_icon.setImageResource(R.drawable.home_private_send);
                        holder.videoforwardinfo.setVisibility(View.VISIBLE);
                        String forwardAccount = revuser.getNickName();
                        int sendcount = actionform.getContent().getSendCount();
                        setTextBySpan(R.string.sendto,forwardAccount,sendcount,holder.videoforwardfrom,revuser);
                    }

                    if(acuser.getIsNew() == 1){
                        Drawable drawable = context.getResources().getDrawable(R.drawable.personal_hp_daren);
                        holder.userAccount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,null);
                        holder.userAccount.setCompoundDrawablePadding(10);
                    }
                    holder.userAccount.setText(acuser.getNickName());
                }else if(type == 9){
                    String  iconurl = acuser.getAvatar();
                    imageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userIcon), options);
                    holder.video_user_state_icon.setImageResource(R.drawable.home_private_recv);

                    if(acuser.getIsNew() == 1){
                        Drawable drawable = context.getResources().getDrawable(R.drawable.personal_hp_daren);
                        holder.userAccount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,null);
                        holder.userAccount.setCompoundDrawablePadding(10);
                    }
                    holder.userAccount.setText(acuser.getNickName());

                    holder.videoforwardinfo.setVisibility(View.VISIBLE);
                    int sendcount = actionform.getContent().getSendCount();
                    // Here the clickable part of the line opens the action user's own profile.
                    setTextBySpan(R.string.sendto,"我",sendcount,holder.videoforwardfrom,acuser);


                }else{

                    String iconurl = acuser.getAvatar();
                    imageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userIcon), options);
                    holder.videoforwardinfo.setVisibility(View.GONE);
                    if(acuser.getIsNew() == 1){
                        Drawable drawable = context.getResources().getDrawable(R.drawable.personal_hp_daren);
                        holder.userAccount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,null);
                        holder.userAccount.setCompoundDrawablePadding(10);
                    }
                    holder.userAccount.setText(acuser.getNickName());

                }
                }

            // Avatar and name taps share one rule: types 1 and 2 in PERSONALSTYLE open the
            // receiving user's profile, matching the avatar shown above; every other case opens
            // the action user's profile.
            holder.userIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!isLogin()){
                        return;
                    }
                    if ((mMessageHelper != null)) {
                        mMessageHelper.stopLastPlay();
                    }
                    if((type == 1 || type == 2) && displayStyle == PERSONALSTYLE ){
                        ProfileActivitys.show((Activity) context, revuser.getUid(),revuser.getNickName());
                    }else{
                        ProfileActivitys.show((Activity) context, acuser.getUid(), acuser.getNickName());
                    }
                }
            });
            holder.userAccount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!isLogin()){
                        return;
                    }
                    if ((mMessageHelper != null)) {
                        mMessageHelper.stopLastPlay();
                    }
                    if((type == 1 || type == 2) && displayStyle == PERSONALSTYLE ){
                        ProfileActivitys.show((Activity) context, revuser.getUid(),revuser.getNickName());
                    }else{
                        ProfileActivitys.show((Activity) context, acuser.getUid(), acuser.getNickName());
                    }
                }
            });
        }
    }
    // Keeps the first six code points and appends "..." when the name is longer.
    private String cuteForwardAccountWhenTooLong(String user){
        // Trace: "abcdefg" has seven code points. Passes one to six copy a to f, and the seventh
        // appends "..." and stops, giving "abcdef...". A six-point name leaves the loop before a
        // seventh pass and comes back unchanged. A surrogate-pair emoji moves offset by two chars
        // but counts once, and an empty string returns empty.
        int MAX_EMOJI_NUM = 6;
        int len = user.length();
        int emNum = 0;
        StringBuilder sb = new StringBuilder();
        for (int offset = 0; offset < len; ) {
            emNum++;
            // The check runs before reading, so the dots are added only when a seventh code point
            // actually exists.
            if(emNum == MAX_EMOJI_NUM+1){
                sb.append("...");
                break;
            }
            int codePoint = user.codePointAt(offset);
            offset += Character.charCount(codePoint);
            sb.append(user, offset-Character.charCount(codePoint), offset);
        }

        return sb.toString();

    }
    /**
     * Builds "prefix + name + optional count suffix" for the forward or send line. An empty name
     * becomes the anonymous string before trimming, and the suffix appears only when sendcount is
     * above 1. The prefix and suffix get fixed colours, and the trimmed name becomes a clickable
     * span that opens revuser's profile. Example: a 2-char prefix with the name "abcdefgh",
     * trimmed to "abcdef...", gives the clickable range 2 to 11, so the dots are clickable too.
     */
    private void setTextBySpan(int prifix,String forwardAccount,int sendcount,TextView tv,final SimpleUserForm revuser){
        String suffix = "";
        String prifixStr = context.getResources().getString(prifix);
        if(TextUtils.isEmpty(forwardAccount)){
            forwardAccount =context.getString(R.string.anonymous);
        }
        if(sendcount  >1){
            suffix = String.format(context.getString(R.string.persons),sendcount);
        }
        forwardAccount= cuteForwardAccountWhenTooLong(forwardAccount);
        SpannableStringBuilder text = new SpannableStringBuilder(prifixStr+forwardAccount+suffix);
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.home_account)), 0, prifixStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(!TextUtils.isEmpty(suffix)){
            // The suffix span is measured back from the end, so it lands correctly whatever the
            // name's length.
            int start = text.length() - suffix.length();
            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black_me)), start, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                if(!isLogin()){
                    return;
                }
                if ((mMessageHelper != null)) {
                    mMessageHelper.stopLastPlay();
                }
                ProfileActivitys.show((Activity) context,revuser.getUid(),revuser.getNickName());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.home_time));
            }
        }, prifixStr.length(), prifixStr.length()+forwardAccount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(text);
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hands the content to the player unless the thumbnail URL is empty, in which case initData is
     * skipped. The top flag is true only when the page code is 6 and the action user's uid is 1.
     */
    private void setVideo(ActionForm actionform, NotifyIncreasePlayTime commonAdapterHelper,
                          Holder holder, ImageLoader imageLoader,
                          DisplayImageOptions options,int position) {
        ContentForm cf = actionform.getContent();
        if(cf != null){
            if(TextUtils.isEmpty(cf.getThumbnailsUrl())) return;
            long uid = actionform.getActionUser().getUid();
            boolean top;
            if(mCurrentPage == 6 && uid == 1L ){
                top = true;
            }else{
                top = false;
            }
            holder.videoPlayer.initData(commonAdapterHelper,
                    options,cf,position,top);
        }


    }

    public void setShowTimes(int times){
        holder.videoPlayer.setShowTies(times);
    }

    public void changeUserHead(final ImageLoader imageLoader, final DisplayImageOptions options) {
    }

    public void onTextClicked(View v) {
    }

    public void pase() {
        holder.videoPlayer.pause();
    }

    public void start(){
        holder.videoPlayer.start();
    }

    /**
     * Raw player state; 3 is the value on which the click handler pauses instead of starting.
     */
    public int getPlayState(){
        return holder.videoPlayer.getState();
    }

    /**
     * Starts the player only when it is not in state 3, so a call in state 3 leaves the player
     * alone.
     */
    public void play(){
        if(holder.videoPlayer.getState() != 3) {
            holder.videoPlayer.start();
        }
    }
    /**
     * Starts the player only for AUTO_PLAY, but records playstate with the coordinator either way.
     * On page 1 the reported position is one lower: row 5 is reported as 4.
     */
    public void postDelayedPlay(int position ,int playstate){
        if(playstate == AUTO_PLAY){ // 3 user_stop,2 auto_play
            holder.videoPlayer.start();
        }
        if (mMessageHelper != null) {
            if(1 == mCurrentPage)
                mMessageHelper.setPlayStatus(holder.videoPlayer, position-1, playstate);
            else
                mMessageHelper.setPlayStatus(holder.videoPlayer, position, playstate);

        }
    }

    /**
     * Main entry for each row. The helpers and page code are stored first because setUserHead,
     * setClick and the listeners read them. Content, header and upload state, video and listeners
     * are bound in that order. A null actionform leaves the row untouched. The bottom bar is
     * hidden on page 11, and position 0 drops its top margin.
     */
    public void setData(ActionForm actionform,
                        int position, ImageLoader imageLoader,
                        DisplayImageOptions userOptions,
                        DisplayImageOptions contentOptions,
                        NotifyIncreasePlayTime commonAdapterHelper,
                        DeleteHelper delHelper, MessageHelper messageHelper, int currentpage,int userIconStyle) {
        if (actionform != null) {
            displayStyle =userIconStyle;
            mMessageHelper = messageHelper;
            mDelHelper = delHelper;
            mCurrentPage = currentpage;

            setContent(actionform, this.holder);
            setCommonHolder(commonAdapterHelper, this.holder, actionform, imageLoader, userOptions,position);
            setVideo(actionform, commonAdapterHelper, this.holder, imageLoader, contentOptions,position);
            setClick(actionform, position);
            if(currentpage == 11){
                holder.bottomLayout.setVisibility(View.GONE);
            }else{
                holder.bottomLayout.setVisibility(View.VISIBLE);
            }
            if (position == 0) {
                clearMargin();
            }

            // Private content gets a fixed share icon; all other content gets the selector
            // drawable.
            if(actionform.getContent().getIsPrivate() == 1){
                holder.shareimage.setImageResource(R.drawable.home_share_a);
            }else{
                holder.shareimage.setImageResource(R.drawable.usershare_selector);
            }
        }
    }

    /**
     * Shows the participant strip for content cid and decides whether the next arrow appears. Each
     * item is estimated at the 50dp conversion plus 14 px, after a 10dp left offset. Example: if
     * 50dp converts to 150 and 10dp to 30, ten users need 30 + 164 × 10 = 1670 px. That is wider
     * than a 1080 px screen, so the arrow shows, and tapping it opens the full list for cid.
     */
    private void setOperationList(final List<SimpleUserForm> list,ImageLoader imageLoader,DisplayImageOptions options,final long cid){
        holder.operatrion_user_list_layout.setVisibility(View.VISIBLE);
        HSVAdapter adapter = new HSVAdapter(context, list, imageLoader, options);
        holder.operation_user_layout.setAdapter(adapter);
        holder.operation_user_layout.setOnitemClickListener(new HSVLayout.OnitemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener indexes the same list the adapter was built from, which is why add
                // and reduce call this method again after changing the list.
                SimpleUserForm suf = list.get(position);
                ProfileActivitys.show((Activity) context,suf.getUid() , suf.getNickName());

            }
        });
        MySystemParams screenparams = MySystemParams.getInstance();
        float scale =  screenparams.scale;
        int childwidth = DensityUtil.dip2px(scale,50)+14;
        int left = DensityUtil.dip2px(scale,10);
        int screenwidth = screenparams.screenWidth;
        int size = list.size();
        int width = left+childwidth*size;
        if(width > screenwidth){
            holder.operation_next.setVisibility(View.VISIBLE);
        }else{
            holder.operation_next.setVisibility(View.GONE);
        }
        holder.operation_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsActivity.show(context, cid, "5");
            }
        });

    }

    /**
     * Replaces the coordinator without rebinding; listeners read the field at click time, so they
     * pick up the new value.
     */
    public void setMessageHelper(MessageHelper messageHelper) {
        this.mMessageHelper = messageHelper;
    }

    public void stopPlay() {
        this.holder.videoPlayer.stop();
    }


    /**
     * Opens the bottom operation sheet for one item when position is not negative. Operation code
     * 5 comes from share and 6 from more. bottomentity is passed so sheet actions can delete the
     * row or resume playback, and dismissing the sheet also resumes playback through
     * mMessageHelper. Any exception while building or showing the sheet is logged and swallowed,
     * leaving the row as it was.
     */
    private void broComFrameOp(final int upload, final int position,final long cid,int actiontype,int operation,String videourl,String shareUrl,String thumbnail,int isPrivate, long uid,String description,float playtime, String nickName){
        Log.d("Dialog", "broComFrameOp 1：" + System.currentTimeMillis());
        if(position >-1){
            try{
                BottomOp bottomOp =  new BottomOp(videourl,shareUrl,thumbnail, operation, cid, actiontype,position, upload, context,bottomentity,isPrivate,uid,description,playtime, nickName);
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                TimelineBottomOpFragment  timelineBottomOpFragment =
                        new TimelineBottomOpFragment(bottomOp, bottomOp.mList, operation);

                timelineBottomOpFragment.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        Log.d("AUTOPLAY", "moredialog消失后回调，恢复视频播放");
                        mMessageHelper.resumePlay();
                    }
                });

                Log.d("Dialog", "broComFrameOp 2：" + System.currentTimeMillis());
                timelineBottomOpFragment.show(fragmentManager, "ChannelMoreDialogFragment");


            }catch(Exception e){
                Log.e("qupai_video", " e=" + e.toString());
            }
        }
    }

    /**
     * These view lookups run as field initializers after CommonHolder's constructor, and all of
     * them go through the outer row view rather than the constructor argument.
     */
    public class Holder extends TimelineMessageLayout.CommonHolder
    {
        public Holder(View rootView) {
            super(rootView);
        }

        LinearLayout bottomLayout =(LinearLayout) TimelineMessageLayout.this.view.findViewById(R.id.bottomLayout);
        FoldText channelTweetTxt = (FoldText) TimelineMessageLayout.this.view.findViewById(R.id.channelTweetTxt);
        final View _ChannelTextSeparator = TimelineMessageLayout.this.view.findViewById(R.id.channel_text_separator);
        FrameLayout commentLayout =(FrameLayout) TimelineMessageLayout.this.view.findViewById(R.id.commentLayout);
        TextView commentText = (TextView)TimelineMessageLayout.this.view.findViewById(R.id.commentText);
        ImageView commentimage =(ImageView)TimelineMessageLayout.this.view.findViewById(R.id.user_comment);
        FrameLayout likeLayout = (FrameLayout)TimelineMessageLayout.this.view.findViewById(R.id.likeLayout);
        ImageView likeimage =(ImageView)TimelineMessageLayout.this.view.findViewById(R.id.user_like);
        TextView likeText = (TextView)TimelineMessageLayout.this.view.findViewById(R.id.likeText);
        ImageView operation_next = (ImageView)TimelineMessageLayout.this.view.findViewById(R.id.operation_list_next);
        LinearLayout operatrion_user_list_layout =(LinearLayout)TimelineMessageLayout.this.view.findViewById(R.id.operatrion_user_list_layout);
        LinearLayout send_userlayout = (LinearLayout)TimelineMessageLayout.this.view.findViewById(R.id.send_userlayout);
        HSVLayout send_userlist = (HSVLayout)TimelineMessageLayout.this.view.findViewById(R.id.send_userlist);
        HSVLayout operation_user_layout = (HSVLayout)TimelineMessageLayout.this.view.findViewById(R.id.operation_user_layout);
        FrameLayout moreLayout =(FrameLayout) TimelineMessageLayout.this.view.findViewById(R.id.moreLayout);
        TextView moreText = (TextView)TimelineMessageLayout.this.view.findViewById(R.id.moreText);
        ImageView moreImage = (ImageView)TimelineMessageLayout.this.view.findViewById(R.id.user_more);
        FrameLayout shareLayout = (FrameLayout)TimelineMessageLayout.this.view.findViewById(R.id.shareLayout);
        ImageView shareimage = (ImageView)TimelineMessageLayout.this.view.findViewById(R.id.user_share);
        TextView shareText = (TextView)TimelineMessageLayout.this.view.findViewById(R.id.shareText);
        ProgressBar uploadprogress = (ProgressBar)TimelineMessageLayout.this.view.findViewById(R.id.waitingBarReal);
        LinearLayout daichuan = (LinearLayout)TimelineMessageLayout.this.view.findViewById(R.id.daichuan);
        FrameLayout replyLayout = (FrameLayout)TimelineMessageLayout.this.view.findViewById(R.id.zhuanfaLayout);
        TextView replyText = (TextView)TimelineMessageLayout.this.view.findViewById(R.id.zhuanfaText);
        ImageView zhuanfaImage = (ImageView)TimelineMessageLayout.this.view.findViewById(R.id.user_zhuanfa);
        VideoPlayerView videoPlayer = (VideoPlayerView)TimelineMessageLayout.this.view.findViewById(R.id.video_view);
        public  LinearLayout parent =  (LinearLayout)TimelineMessageLayout.this.view.findViewById(R.id.parentLayout);
        boolean needInflate;
        int position;
    }


    /**
     * Callbacks from the BottomOp sheets this row opens.
     */
    public class BottomEntity implements BottomOp.BottomOpHelper {

        /**
         * Confirms deletion in a dialog. With network, upload codes 2 and 0 also send a server
         * delete request, and the row is removed locally in every case. Without network, only
         * codes 3, 1 and -1 are removed locally; other codes show a toast and the row stays.
         * Cancelling resumes playback.
         */
        @Override
        public void deleteListViewItem(final Context context,final int position, final int upload, final long cid){
            MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.sure_delete_video, "", R.string.delete, -1, R.string.cancel, null, true);
            dialog.setPositiveClick(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(CommonDefine.hasNetwork(TimelineMessageLayout.this.context)){

                        if(upload == 2 || upload == 0){
                            new DelTwt(new DelHelper()).sendReqData(cid);
                        }

                        if (mDelHelper != null)
                            mDelHelper.deleteItemOnList(position);
                    }else{
                        if(upload == 3
                            || upload == 1
                            || upload == -1){
                        if (mDelHelper != null)
                            mDelHelper.deleteItemOnList(position);
                        }else{
                            ToastUtil.showToast(TimelineMessageLayout.this.context, R.string.cannotdeleteonslownet);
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
            dialog.show(((FragmentActivity) TimelineMessageLayout.this.context).getSupportFragmentManager(), "dialog");

        }
        @Override
        public void rePlay(){
            Log.d("AUTOPLAY", "保存对话框消失后回调，恢复视频播放");
            mMessageHelper.resumePlay();
        }
    }

    /**
     * Result listener for DelTwt that shows a success or failure toast. The local removal in
     * deleteListViewItem does not depend on this result.
     */
    public class DelHelper implements DataLoader.LoadListenner {
        public static  final  int DEL_ORG = 1;
        public static  final int DEL_REPLY = 2;
        public static  final int  DEL_COMMENT = 3;

        public void onLoadEnd(Object data, Object page, int type){
            Log.d("qupai_delete", " 删除成功");
            ToastUtil.showToast(TimelineMessageLayout.this.context, R.string.delete_success);
        }

        public void onLoadError(Object data, int type, int message){
            Log.d("qupai_delete", " 删除失败");
            ToastUtil.showToast(TimelineMessageLayout.this.context, R.string.delete_failed);
        }

        public void onLoadStart(int type)
        {
        }
    }
    /**
     * Header views shared by the row layouts, looked up from the root view passed in.
     */
    public class CommonHolder
    {
        TextView userAccount;
        CircularImageView userIcon;
        ImageView video_user_state_icon;
        ImageView video_user_action_icon;
        TextView tweetTime;
        LinearLayout videoforwardinfo;
        TextView videoforwardfrom;

        public CommonHolder(View rootView) {
            this.userAccount = (TextView)rootView.findViewById(R.id.userName);
            this.userIcon = (CircularImageView)rootView.findViewById(R.id.userIcon);
            this.video_user_action_icon = (ImageView)rootView.findViewById(R.id.video_user_action_icon);
            this.tweetTime = (TextView)rootView.findViewById(R.id.tweetTime);
            this.videoforwardinfo =(LinearLayout)rootView.findViewById(R.id.videoforwardinfo);
            this.videoforwardfrom = (TextView)rootView.findViewById(R.id.videoforwardfrom);
            this.video_user_state_icon = (ImageView)rootView.findViewById(R.id.video_user_state_icon);
        }
    }

    /**
     * Implemented by the list owner to remove the row at a position; the position passed is the
     * one captured at bind time.
     */
    public interface DeleteHelper {
        public abstract void deleteItemOnList(int position);
    }

    /**
     * Playback coordinator across rows. This class calls setPlayStatus when a video starts and
     * clearPlayStatus when the user pauses. It calls stopLastPlay before opening another video,
     * profile, page or sheet, getLastPlayView to compare against its own player, and resumePlay
     * after sheets and dialogs close.
     */
    public interface MessageHelper {

        void setPlayStatus(View playView, int position, int playState);

        void stopLastPlay();

        void clearPlayStatus(int playState);

        VideoPlayerView getLastPlayView();

        void resumePlay();
    }

    /**
     * Progress callback keyed by task id; uploadProgress compares taskid with the progress bar's
     * tag before applying the value.
     */
    public interface UploadProgress {
        public void onProgressUpdate(int progress,String taskid);
    }

}
