/*
 * Shares a GIF to WeChat in three stages. An empty thumbnail URL is rejected with a toast. The
 * video URL is turned into a GIF through GifShareLauncher.shareGifTo. The thumbnail is then loaded
 * with Universal Image Loader, and the share happens in the displayer callback, which receives the
 * decoded bitmap. Nothing is shared until both the GIF path and the bitmap exist.
 */
package com.duanqu.qupai.share;

import android.app.Activity;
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

public class ShareToWXForGIF extends GifShareLauncher {

    @Override
    public int shareTo(final ShareModel shareModel) {
        final String thumbnailUrl = shareModel.getThumbnailUrl();
        final Activity activity = shareModel.getActivity();

        if (TextUtils.isEmpty(thumbnailUrl)) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.qupai_error_cannot_share_to_wx_due_to_corrupt_file));
        } else {
            shareGifTo(shareModel.getActivity(), shareModel.getVideoUrl(), new OnGifCompletion() {
                @Override
                public void onGifCompletion(final String gifPath) {
                    // loadImage gets a null listener, so the displayer is the only place the share
                    // happens. A thumbnail that fails to load never reaches display and shares
                    // nothing. Memory caching is turned off for this load.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(false)
                            .displayer(new BitmapDisplayer() {
                                @Override
                                public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                                    String title = shareModel.getTitle();
                                    String transaction = shareModel.getTransaction();
                                    boolean isMe = shareModel.isShareContentOwnSelf();
                                    shareGifToWx(activity, bitmap, title, transaction, isMe, gifPath, shareModel.getSharePlatform());
                                }
                            })
                            .build();
                    // 480 by 480 is the target size the loader decodes toward, not an exact output
                    // size.
                    ImageLoader.getInstance().loadImage(thumbnailUrl, new ImageSize(480, 480), options, null);
                }
            });
        }

        return 0;
    }

    /**
     * Does nothing, with no message, when the GIF path is empty or the bitmap is null. The
     * platform argument is 0 for WeChat friend and 1 for every other platform, so WeChat dynamics
     * gets 1.
     */
    private int shareGifToWx(Activity activity, Bitmap icon, String title, String trans, boolean isMe, String gifPath, int platform) {

        if (!TextUtils.isEmpty(gifPath) && icon != null) {
            WeChatEntity.shareWxOfGif(activity, icon, title, platform == ShareModel.SHARE_PLATFORM_WX_FRIEND ? 0 : 1, trans, gifPath, isMe);
        }

        return 0;
    }
}
