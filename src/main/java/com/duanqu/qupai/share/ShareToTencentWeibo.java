/*
 * Opens ShareActivity for the content id with platform argument 6, no extra strings, the
 * description and the thumbnail URL. WEB_SHARE maps to a from value of 1, and LIVE_SHARE or any
 * other shareFrom keeps the starting value 0.
 */
package com.duanqu.qupai.share;

import com.duanqu.qupai.ui.share.ShareActivity;

public class ShareToTencentWeibo implements ShareLauncher {

    @Override
    public int shareTo(ShareModel shareModel) {
        long cid = shareModel.getCid();
        int fromTimeline = shareModel.getShareFrom();
        int from = 0;

        if (fromTimeline == ShareModel.TIMELINE_SHARE) {
            from = 0;
        } else if (fromTimeline == ShareModel.WEB_SHARE) {
            from = 1;
        }

        ShareActivity.show(shareModel.getActivity(), cid, 6, from, new String[0],
                shareModel.getDescription(), shareModel.getThumbnailUrl());

        return 0;
    }
}
