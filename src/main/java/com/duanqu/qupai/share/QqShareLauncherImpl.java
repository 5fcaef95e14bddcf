/*
 * Sends a ShareModel to QQ according to its content type. Type 3 shares a GIF and type 1 an image,
 * both using the thumbnail URL as the local file. Type 0 shares a link with shareUrl, and any
 * other type sends nothing.
 */
package com.duanqu.qupai.share;

import com.duanqu.qupai.R;
import android.app.Activity;

@SuppressWarnings("WeakerAccess")
public class QqShareLauncherImpl implements ShareLauncher {

	public QqShareLauncherImpl() {
	}

	@Override
	public int shareTo(ShareModel shareModel) {
		int shareContentType = shareModel.getShareContentType();
		Activity activity = shareModel.getActivity();
		String desc = shareModel.getDescription();
		String thumbnailUrl = shareModel.getThumbnailUrl();
		if(shareContentType == 3){
			QqUtils.doQqShareGif(activity,activity.getResources().getString(R.string.share_qq_title), desc, thumbnailUrl);
		}else if(shareContentType == 1){
			QqUtils.doQqShareImage(activity, activity.getResources().getString(R.string.share_qq_title), desc, thumbnailUrl);
		}else if(shareContentType == 0) {
			String shareUrl = shareModel.getShareUrl();
			QqUtils.doQqShareForDefault(activity, activity.getResources().getString(R.string.share_qq_title), desc, thumbnailUrl, shareUrl);
		}
		// Always returns 0, including for unmatched content types.
		return 0;
	}
}
