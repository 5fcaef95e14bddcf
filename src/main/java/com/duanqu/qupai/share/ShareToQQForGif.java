/*
 * Shares content to QQ as a GIF. GifShareLauncher's shareGifTo turns the model's video URL into a
 * GIF, and the completion callback passes its path, a fixed title string and the description
 * captured beforehand to QqUtils.doQqShareGif.
 */
package com.duanqu.qupai.share;

import android.app.Activity;

import com.duanqu.qupai.R;

public class ShareToQQForGif extends GifShareLauncher {

    @Override
    public int shareTo(final ShareModel shareModel) {
        final Activity activity = shareModel.getActivity();
        final String desc = shareModel.getDescription();
        shareGifTo(activity, shareModel.getVideoUrl(), new OnGifCompletion() {
            @Override
            public void onGifCompletion(String gifPath) {
                QqUtils.doQqShareGif(activity, activity.getString(R.string.qupai_share), desc, gifPath);
            }
        });
        return 0;
    }
}
