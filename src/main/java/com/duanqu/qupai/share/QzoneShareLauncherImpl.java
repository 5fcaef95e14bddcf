/*
 * Forwards a ShareModel to QzoneUtils.doQzoneShare with the QQ share title, the model's
 * description, thumbnail and share URL, and the model's extra info as the share type; always
 * returns 0.
 */
package com.duanqu.qupai.share;

import com.duanqu.qupai.R;
import android.app.Activity;

@SuppressWarnings("WeakerAccess")
public class QzoneShareLauncherImpl implements ShareLauncher {
	
	public QzoneShareLauncherImpl() {
	}

	@Override
	public int shareTo(ShareModel shareModel) {
		Activity activity = shareModel.getActivity();
		String thumbnailUrl = shareModel.getThumbnailUrl();
		String shareUrl = shareModel.getShareUrl();
		String mprivate = shareModel.getExtraInfo();

		QzoneUtils.doQzoneShare(activity, activity.getResources().getString(R.string.share_qq_title), shareModel.getDescription(), thumbnailUrl, shareUrl,mprivate);
		return 0;
	}

}
