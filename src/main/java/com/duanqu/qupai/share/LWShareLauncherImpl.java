/*
 * Shares a video link to the Laiwang app. The constructor fixes the target scene from the
 * factory's share mode, and shareTo collects the URL, thumbnail, duration and text from the
 * ShareModel and passes them to LWUtils.shareLwOfVideo.
 */
package com.duanqu.qupai.share;

import com.duanqu.qupai.R;
import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;

@SuppressWarnings("WeakerAccess")
public class LWShareLauncherImpl implements ShareLauncher {

	private final String mShareType;

	/**
	 * Only SHARE_MODE_LW_FRIENDS and SHARE_MODE_LW_DYNAMICS are accepted; any other mode throws
	 * IllegalArgumentException, so mShareType is always set.
	 */
	public LWShareLauncherImpl(int shareMode) {
		switch (shareMode) {
			case ShareLauncherFactory.SHARE_MODE_LW_FRIENDS:
				mShareType = "SMS";
				break;

			case ShareLauncherFactory.SHARE_MODE_LW_DYNAMICS:
				mShareType = "DYNAMIC2";
				break;

			default:
				throw new IllegalArgumentException(shareMode + " not supported");
		}
	}

	@Override
	public int shareTo(ShareModel shareModel) {
		final Activity activity = shareModel.getActivity();
		final String desc = shareModel.getDescription();
		final String shareUrl = shareModel.getShareUrl();
		final String thumbnailUrl = shareModel.getThumbnailUrl();

		// 视频时长
		float videoDuration = shareModel.getVideoDuration();
		Resources res = activity.getResources();

		String text;
		// A null or empty description falls back to the default share text resource.
		if(TextUtils.isEmpty(desc)){
			text = res.getString(R.string.laiwang_share_default_text);
		}else{
			text = desc;
		}
		LWUtils.shareLwOfVideo(activity, mShareType, shareUrl, thumbnailUrl,
				activity.getResources().getString(R.string.share_laiwang_title), text, videoDuration);
		// Returns 0 whatever happens in the share call.
		return 0;
	}

}
