/*
 * Shares an image to WeChat from the model's thumbnail. An empty thumbnail URL shows an error
 * toast. A thumbnail flagged as in memory, which is the QR thumbnail built by ShareModel.Builder,
 * is read straight from the image loader's memory cache. Any other thumbnail is loaded through
 * Universal Image Loader and shared from the displayer callback.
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

public class ShareToWXForImage implements ShareLauncher {

    @Override
    public int shareTo(final ShareModel shareModel) {
        final String thumbnailUrl = shareModel.getThumbnailUrl();
        final Activity activity = shareModel.getActivity();

        if (TextUtils.isEmpty(thumbnailUrl)) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.qupai_error_cannot_share_to_wx_due_to_corrupt_file));
        } else {
            if (shareModel.isThumbnailInMemory()) {
                // The URL is the memory-cache key. If the entry is gone, the share is dropped with
                // no toast and no reload.
                Bitmap icon = ImageLoader.getInstance().getMemoryCache().get(thumbnailUrl);
                if (icon != null) {
                    shareImageToWx(activity, shareModel.getTitle(), shareModel.getTransaction(), shareModel.isShareContentOwnSelf(), icon, shareModel.getSharePlatform());
                }
            } else {
                // As in the other WeChat launchers, the null listener leaves display as the only
                // share path, so a failed load shares nothing.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .displayer(new BitmapDisplayer() {
                            @Override
                            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                                String title = shareModel.getTitle();
                                String transaction = shareModel.getTransaction();
                                boolean isMe = shareModel.isShareContentOwnSelf();
                                shareImageToWx(activity, title, transaction, isMe, bitmap, shareModel.getSharePlatform());
                            }
                        })
                        .build();
                ImageLoader.getInstance().loadImage(thumbnailUrl, new ImageSize(480, 480), options, null);
            }
        }

        return 0;
    }

    /**
     * A null bitmap shares nothing. The platform argument is 0 for WeChat friend and 1 otherwise.
     * shareWxOfImage takes platform and transaction ahead of title and bitmap, which differs from
     * this method's parameter order.
     */
    private int shareImageToWx(Activity activity, String title, String trans, boolean isMe, Bitmap icon, int platform) {
        if (icon != null) {
            WeChatEntity.shareWxOfImage(activity, platform == ShareModel.SHARE_PLATFORM_WX_FRIEND ? 0 : 1, trans, title, icon, isMe);
        }

        return 0;
    }

}
