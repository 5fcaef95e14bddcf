/*
 * Shares a video link to QQ in one call, passing a fixed title string, the description as text,
 * the thumbnail URL as icon and the share URL as target. It always returns 0.
 */
package com.duanqu.qupai.share;

import android.app.Activity;

import com.duanqu.qupai.R;

public class ShareToQQForVideo implements ShareLauncher {

    @Override
    public int shareTo(ShareModel shareModel) {
        Activity activity = shareModel.getActivity();
        String title = shareModel.getDescription();
        String iconPath = shareModel.getThumbnailUrl();
        String url = shareModel.getShareUrl();

        QqUtils.doQqShareForDefault(activity, activity.getResources().getString(R.string.qupai_share), title, iconPath, url);

        return 0;
    }
}
