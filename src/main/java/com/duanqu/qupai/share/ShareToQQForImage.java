/*
 * Shares an image to QQ from the model's thumbnail URL. A file already in the image loader's disk
 * cache is shared straight away; otherwise VideoLoader fetches it and the share happens in
 * onLoadingComplete.
 */
package com.duanqu.qupai.share;

import android.app.Activity;
import android.view.View;

import com.duanqu.qupai.R;
import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.cache.core.VideoLoadingListener;
import com.duanqu.qupai.cache.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ShareToQQForImage implements ShareLauncher {

    @Override
    public int shareTo(final ShareModel shareModel) {
        Activity activity = shareModel.getActivity();
        String title = shareModel.getDescription();
        String url = shareModel.getThumbnailUrl();

        File file = ImageLoader.getInstance().getDiskCache().get(url);

        if (!file.exists()) {
            // The failure and cancellation callbacks are empty, so a failed fetch shares nothing
            // and shows no message. The return value is 0 on every path.
            VideoLoader.getInstance().loadVideo(url, new VideoLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, File file) {
                    // Shares the file handed to the callback, not the disk-cache lookup, and
                    // rereads activity and description from the model.
                    QqUtils.doQqShareImage(shareModel.getActivity(), shareModel.getActivity().getString(R.string.qupai_share), shareModel.getDescription(), file.getAbsolutePath());
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            QqUtils.doQqShareImage(activity, activity.getResources().getString(R.string.qupai_share), title, file.getAbsolutePath());
        }

        return 0;
    }
}
