/*
 * Shares a video link to WeChat. After rejecting an empty thumbnail URL with a toast, it loads the
 * thumbnail through Universal Image Loader. From the displayer callback it checks the bitmap and
 * share URL, fills in a default description, adjusts title and description for WeChat dynamics,
 * and calls WeChatEntity.shareWxOfVideo.
 */
package com.duanqu.qupai.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class ShareToWXForVideo implements ShareLauncher {

    @Override
    public int shareTo(final ShareModel shareModel) {
        String thumbnailUrl = shareModel.getThumbnailUrl();
        final Activity activity = shareModel.getActivity();

        if (TextUtils.isEmpty(thumbnailUrl)) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.qupai_error_cannot_share_to_wx_due_to_corrupt_file));
        } else {
            // Display is the only path to the share, so a thumbnail that fails to load ends
            // silently. A null bitmap that does reach display gets a toast.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .displayer(new BitmapDisplayer() {
                        @Override
                        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                            String title = shareModel.getTitle();
                            String trans = shareModel.getTransaction();
                            boolean isMe = shareModel.isShareContentOwnSelf();

                            String desc = shareModel.getDescription();
                            String url = shareModel.getShareUrl();

                            shareVideoToWx(activity, title, url, desc, trans, isMe, bitmap, shareModel.getSharePlatform());
                        }
                    })
                    .build();

            ImageLoader.getInstance().loadImage(thumbnailUrl, new ImageSize(480, 480), options, null);
        }

        return 0;
    }

    /**
     * A missing bitmap is checked before a missing share URL, so only the first problem found is
     * reported in a toast.
     */
    private int shareVideoToWx(Activity activity, String title, String url, String desc, String trans, boolean isMe, Bitmap icon, int platform) {

        if (icon == null) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.qupai_error_cannot_share_to_wx_due_to_corrupt_file));
        } else if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.qupai_error_cannot_share_to_wx_due_to_unenable_to_extarct_video_share_url));
        } else {
            Resources res = activity.getResources();

            // The fallback is the own-video default even when the content belongs to someone else.
            if (TextUtils.isEmpty(desc)) {
                desc = res.getString(R.string.qupai_share_my_video_default);
            }

            boolean isSharePlatformWXDynamics = (platform == ShareModel.SHARE_PLATFORM_WX_DYNAMICS);

            // Example: on WeChat dynamics with title "T" and an empty description, the description
            // first becomes the default string. The title then takes that string and the
            // description becomes empty. On WeChat friend, "T" and the default are both kept.
            if (isSharePlatformWXDynamics) {
                title = desc;
                desc = "";
            }

            // The platform argument is 0 for WeChat friend and 1 for any other platform.
            WeChatEntity.shareWxOfVideo(activity, platform == ShareModel.SHARE_PLATFORM_WX_FRIEND ? 0 : 1, trans, url, title, desc, icon, isMe);
        }

        return 0;
    }
}
