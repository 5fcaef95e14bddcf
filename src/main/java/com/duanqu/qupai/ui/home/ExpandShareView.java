/*
 * Builds a share strip that slides down from above the host container while pushing the
 * container's left_view child down by the same height, and slides back up when hidden. The
 * constructor inflates the layout, gives it a 63dp height with an equal negative top margin so it
 * starts out of sight, and adds it to the passed container. setData must run before any button is
 * clicked, because onClick and share read the stored substance. Each share button checks that its
 * target app is present, hands the item to a share helper and then collapses the strip. expand and
 * collapse flip the shared flag and the enabled state, then run the same one-second animation in
 * opposite directions.
 */
package com.duanqu.qupai.ui.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.PublisherComponent;
import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.share.QzoneUtils;
import com.duanqu.qupai.share.ShareModel;
import com.duanqu.qupai.share.WeChatEntity;
import com.duanqu.qupai.share.YoukuShareUtils;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.dialog.SaveVideoDialog;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ExpandShareView implements View.OnClickListener
{

    /**
     * The container's left_view child, not the container itself; animateSliding moves it down by
     * the strip height while the strip is open.
     */
    private View parent;


    private View root;


    private ImageView share_weixin, share_qq, share_meipai, share_friends, share_cancel,thumb;

    /**
     * True from expand() until collapse(); isExpand() reports it.
     */
    private boolean isExand;

    /**
     * Set only by setData; onClick and share dereference it, so a click before setData throws.
     */
    private SubstanceForm substance;


    /**
     * Strip height in pixels (63dp converted), used both as the layout height and as the distance
     * each animation travels.
     */
    private int height;


    ExpandShareView(Context context, ViewGroup parent)
    {
        this.parent = parent.findViewById(R.id.left_view);

        // Inflated with no parent, so the layout params set below are the ones the strip uses when
        // added.
        root = FontUtil.applyFontByInflate(context, R.layout.share_bottom_layout_expand, null,false);

        height=  DensityUtil.dip2px(63);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        // A negative top margin equal to the height places the strip just above the container's
        // top edge, hidden until expand() slides it in.
        lp.topMargin = -height;
        root.setLayoutParams(lp);
        parent.addView(root);
        init();
        // Starts disabled to match the collapsed state; expand and collapse toggle this together
        // with the flag.
        root.setEnabled(false);

    }

    private void init()
    {

        share_cancel = (ImageView) root.findViewById(R.id.share_cancel);
        share_meipai = (ImageView) root.findViewById(R.id.share_meipai);
        share_friends = (ImageView) root.findViewById(R.id.share_friends);
        share_qq = (ImageView) root.findViewById(R.id.share_qq);
        share_weixin = (ImageView) root.findViewById(R.id.share_weixin);
        thumb= (ImageView) root.findViewById(R.id.thumb);

        share_cancel.setOnClickListener(this);
        share_meipai.setOnClickListener(this);
        share_friends.setOnClickListener(this);
        share_weixin.setOnClickListener(this);
        // thumb gets no listener; it only shows the image loaded in setData.
        share_qq.setOnClickListener(this);
    }

    public View getView()
    {
        return root;
    }

    @Override
    public void onClick(View v)
    {


        // Read on every click, so a missing substance fails even for the cancel button.
        String description=substance.getDescription();

        switch (v.getId())
        {
            case R.id.share_meipai:
                UmengTrackingAgent.getInstance(v.getContext()).sendEvent("more_youku");
                String userName;
                // The subscriber's memo is preferred as the name passed to the share helper; a
                // null or empty memo falls back to the nickname.
                if (TextUtils.isEmpty(substance.getSubscriber().getMemo())) {
                    userName= substance.getSubscriber().getNickName();
                } else {
                    userName = substance.getSubscriber().getMemo();
                }
                final Context mContext = v.getContext();
               final String topicName = mContext.getString(R.string.tv_youku_topic_name);
              final String  shareDesc=description;
                // Looks the video up in the VideoLoader disc cache by its URL to decide whether it
                // must be downloaded first.
                File videoFile = VideoLoader.getInstance().getDiscCache().get(substance.getVideoUrl());
                if (videoFile.exists()) {
                    // When cached, the file is copied to a fresh outgoing path and the share
                    // helper is given that copy's path rather than the cache file.
                    String destVideoPath = PublisherComponent.newOutgoingFilePath();
                    FileUtil.copyFile(videoFile.getAbsolutePath(), destVideoPath);
                    // The context is cast to QupaiActivity, so this view must live in such an
                    // activity.
                    YoukuShareUtils ykShare = YoukuShareUtils.newInstance((QupaiActivity) mContext, destVideoPath, shareDesc, topicName, userName);
                    ykShare.shareToYouku();
                    // Collapses only when the helper reports the app installed; otherwise the
                    // strip stays open.
                    if (ykShare.isYoukuInstall()) {
                        collapse();
                    }
                } else {
                    // Not cached: SaveVideoDialog fetches the video by URL and reports through
                    // SaveThumbnail; on success the returned path is shared the same way as a
                    // cached file, on failure a toast is shown.
                    SaveVideoDialog dialog = SaveVideoDialog.newInstance(substance.getVideoUrl(), false, 0);
                    // A final copy is needed because the anonymous callback below captures it.
                    final String finalUserName = userName;
                    dialog.setSaveThumbnail(new SaveVideoDialog.SaveThumbnail() {
                        @Override
                        public void notifySaveVideoResult(boolean saveResult, String thumbPath) {
                            if (saveResult) {
                                YoukuShareUtils ykShare = YoukuShareUtils.newInstance((QupaiActivity) mContext, thumbPath, shareDesc, topicName, finalUserName);
                                ykShare.shareToYouku();
                                if (ykShare.isYoukuInstall()) {
                                    collapse();
                                }
                            } else {
                                ToastUtil.showToast(mContext, R.string.share_video_isexist_failed, Gravity.CENTER);
                            }


                        }
                    });
                    // The dialog is shown through the support fragment manager, so the context
                    // must also be a FragmentActivity.
                    dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
                }
                break;
            // Passes platform code 3 with transaction "mv" and no extra info; the tracking event
            // is sent only when the app is installed, unlike the share_weixin case which sends it
            // first.
            case R.id.share_friends:
                if (WeChatEntity.isWxInstall(v.getContext()))
                {UmengTrackingAgent.getInstance(v.getContext()).sendEvent("share_wechat_circle");
                    // The strip collapses right after the share is started; when the app is
                    // missing it stays open and a toast is shown.
                    share((Activity) v.getContext(), 3,"mv",null);
                    collapse();
                } else
                {
                    ToastUtil.showToast(v.getContext(), R.string.share_wx_not_install);
                }
                break;
            case R.id.share_weixin:
                UmengTrackingAgent.getInstance(v.getContext()).sendEvent("share_wechat_friend");
                if (WeChatEntity.isWxInstall(v.getContext()))
                {
                    share((Activity) v.getContext(), 2,"mv",null);
                    collapse();
                } else
                {
                    ToastUtil.showToast(v.getContext(), R.string.share_wx_not_install);
                }
                break;
            // Uses platform code 1 with extra info "home", and checks installation through
            // QzoneUtils instead of WeChatEntity.
            case R.id.share_qq:
                UmengTrackingAgent.getInstance(v.getContext()).sendEvent("share_qzone");
                if (QzoneUtils.isInstall((Activity) v.getContext()))
                {
                    share((Activity) v.getContext(), 1,"mv","home");
                    collapse();
                } else
                {
                    ToastUtil.showToast(v.getContext(), R.string.share_qzone_not_install);
                }
                break;
            case R.id.share_cancel:
                UmengTrackingAgent.getInstance(v.getContext()).sendEvent("share_close_manual");
                collapse();
                break;
        }
    }
    /**
     * Fills a ShareModel from the stored substance (text, URLs, type, subscriber avatar and
     * nickname) plus the given platform code, transaction tag and extra info, sets
     * setIsShareContentOwnSelf to true, then builds it and shares at once.
     */
    private void share(Activity activity, int sharePlatform,String transaction,String extraInfo) {
        new ShareModel.Builder()
                .setActivity(activity)
                .setDescription(substance.getDescription())
                .setShareUrl(substance.getShareUrl())
                .setSharePlatform(sharePlatform)
                .setType(substance.getType())
                .setAvatarUrl(substance.getSubscriber().getAvatar())
                .setNickName(substance.getSubscriber().getNickName())
                .setThumbnailUrl(substance.getThumbnailsUrl())
                .setVideoUrl(substance.getVideoUrl())
                .setTransaction(transaction)
                .setExtraInfo(extraInfo)
                .setIsShareContentOwnSelf(true)
                .build().share();
    }



    /**
     * Stores the item for later clicks and loads its thumbnail; share_meipai is hidden for type 1
     * and shown otherwise, and visibility is set on every call so a reused strip does not keep the
     * previous item's state.
     */
    public void setData(SubstanceForm substance) {
        this.substance=substance;
        ImageLoader.getInstance().displayImage(substance.getThumbnailsUrl(),thumb);
        if (substance.getType()==1) {
            share_meipai.setVisibility(View.GONE);
        }else {
            share_meipai.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Slides the strip from -height into place at 0 and enables it.
     */
    public void expand()
    {
        isExand = true;
        this.root.setEnabled(true);
        animateSliding(-height, 0);
    }


    /**
     * Slides the strip back to -height and disables it; every share path and the cancel button end
     * here.
     */
    public void collapse()
    {
        isExand = false;
        this.root.setEnabled(false);
        animateSliding(0, -height);
    }

    public void finish()
    {
        collapse();
    }

    public boolean isExpand()
    {
        return isExand;
    }

    /**
     * root's y goes from fromY to toY while parent's y goes from |toY| to |fromY|; with a height
     * of 189px, expanding moves root from -189 to 0 and left_view from 0 to 189, and collapsing
     * reverses both.
     */
    private void animateSliding(int fromY, int toY)
    {
        ValueAnimator before = ObjectAnimator.ofFloat(root, "y", new float[]{(float) fromY, (float) toY});
        ValueAnimator after = ObjectAnimator.ofFloat(parent, "y", new float[]{(float) Math.abs(toY), (float) Math.abs(fromY)});
        AnimatorSet animatorSet = new AnimatorSet();

        // Both animations share this one-second duration and start together, so the strip and
        // left_view move in step.
        animatorSet.setDuration(1000);

        animatorSet.playTogether(before, after);
        animatorSet.start();

    }


}
