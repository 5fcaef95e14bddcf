/*
 * Builds the share text for a live room and sends it to one share target selected by shareSite. A
 * live room's text uses its title, or a fixed string when the title is empty. Any other share type
 * formats the start hour, minute and title into a preview template. Each target first checks that
 * its app is installed and otherwise does nothing. The context is cast to Activity on every path,
 * so it must be one.
 */
package com.duanqu.qupai.ui.live;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.duanqu.qupai.R;
import com.duanqu.qupai.share.QqUtils;
import com.duanqu.qupai.share.QzoneUtils;
import com.duanqu.qupai.share.ShareLauncherFactory;
import com.duanqu.qupai.share.ShareModel;
import com.duanqu.qupai.share.WeChatEntity;

public class LiveShareMeditor {
    private Context mContext;
    public static final int SHARE_TYPE_LIVE = 0;//分享正在开播的直播间
    public static final int SHARE_TYPE_HERALD = 1;//分享将要开播的直播间


    public LiveShareMeditor(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Any shareType other than SHARE_TYPE_LIVE takes the preview branch. For example, shareType 1
     * with startHour 20 and startMin 30 passes 20, 30 and the title, in that order, to the
     * template.
     */
    public void init(int shareSite, String title, String coverImg, final String shareUrl, int shareType, int startHour, int startMin) {
        String shareDes;
        if (shareType == SHARE_TYPE_LIVE) {
            if (TextUtils.isEmpty(title)) {
                shareDes = mContext.getResources().getString(R.string.hint_share_challenge2);
            } else {
                shareDes = String.format(mContext.getResources().getString(R.string.hint_share_challenge), title);
            }
        } else {
            shareDes = String.format(mContext.getResources().getString(R.string.videorecord_publish_share_live), startHour, startMin, title);
        }
        // shareSite 3 goes to the WeChat group share, 4 to WeChat moments, and every other value
        // to the QQ space path. The cover image is passed on as the thumbnail URL.
        if (shareSite == 3) {
            shareWxGroup(shareDes, coverImg, shareUrl, true, true);
        } else if (shareSite == 4) {
            shareWxFriends(shareDes, coverImg, shareUrl, true, true);
        } else {
            shareQzone(shareDes, coverImg, shareUrl, true);
        }
    }

    /**
     * 分享到微信群
     */

    private void shareWxGroup(String description, String videoUrl, String shareUrl, boolean canDel, boolean isShowAll) {
        // With canDel true, the transaction is "mv" and the content is marked as the user's own.
        // The two WeChat methods differ only in the launcher type requested from the factory.
        if (WeChatEntity.isWxInstall(mContext)) {
            ShareModel shareModel = new ShareModel.Builder()
                    .setActivity((Activity) mContext)
                    .setDescription(description)//设置分享标题
                    .setShareUrl(shareUrl)
                    .setThumbnailUrl(videoUrl)//设置缩略图url
                    .setTransaction(canDel ? "mv" : "none")
                    .setIsShareContentOwnSelf(canDel)
                    .build();
            ShareLauncherFactory shareFactory = new ShareLauncherFactory();
            shareFactory.newInstance(4).shareTo(shareModel);
        }
    }

    /**
     * 分享到微信朋友圈
     *
     * @param description 分享标题
     * @param videoUrl    视频封面
     */
    private void shareWxFriends(String description, String videoUrl, String shareUrl, boolean canDel, boolean isShowAll) {
        if (WeChatEntity.isWxInstall(mContext)) {
            ShareModel shareModel = new ShareModel.Builder()
                    .setActivity((Activity) mContext)
                    .setDescription(description)
                    .setShareUrl(shareUrl)
                    .setThumbnailUrl(videoUrl)
                    .setTransaction(canDel ? "mv" : "none")
                    .setIsShareContentOwnSelf(canDel)
                    .build();
            ShareLauncherFactory shareFactory = new ShareLauncherFactory();
            shareFactory.newInstance(5).shareTo(shareModel);
        }
    }

    /**
     * 分享到QQ空间
     */
    private void shareQzone(String description, String videoUrl, String shareUrl, boolean isShowAll) {
        // QQ space is preferred, titled with the app name. If it is missing but QQ is installed,
        // the QQ launcher shares instead with transaction "none". If neither is installed, nothing
        // is shared.
        if (QzoneUtils.isInstall((Activity) mContext)) {
            QzoneUtils.doQzoneShare((Activity) mContext, mContext.getResources().getString(R.string.app_name),
                    description.toString(), videoUrl, shareUrl, "home");
        } else if (QqUtils.isInstall((Activity) mContext)) {
            ShareModel shareModel = new ShareModel.Builder()
                    .setActivity((Activity) mContext)
                    .setDescription(description)
                    .setShareUrl(shareUrl)
                    .setThumbnailUrl(videoUrl)
                    .setTransaction("none")
                    .build();
            ShareLauncherFactory shareFactory = new ShareLauncherFactory();
            shareFactory.newInstance(6).shareTo(shareModel);
        }
    }
}
