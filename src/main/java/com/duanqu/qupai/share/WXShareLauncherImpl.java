/*
 * Shares a ShareModel to WeChat as a chat message or a timeline post, picking the payload from the
 * model's content type. The constructor fixes the scene once. shareTo then either reuses a bitmap
 * already in the image loader's memory cache, or loads the thumbnail URL and dispatches from the
 * loader's displayer callback to the video, image or GIF helper. Each helper hands off to
 * WeChatEntity with that scene. A missing thumbnail URL or bitmap ends in a toast or no action,
 * and every method here returns 0.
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

public class WXShareLauncherImpl implements ShareLauncher {

	/**
	 * WeChat scene for every request from this instance: mode 4 gives 1 (timeline) and mode 5
	 * gives 0 (chat). Any other mode leaves the default 0, so it also shares to chat.
	 */
	private int shareType ;

	public WXShareLauncherImpl(int mode) {
		switch(mode){
		case 4: // 朋友圈
			shareType = 1;
			break;
		case 5: // 会话
			shareType = 0;
			break;
		default:
			break;
		}
	}

	@Override
	public int shareTo(ShareModel shareata) {
		String thumbnailUrl = shareata.getThumbnailUrl();
		final Activity activity = shareata.getActivity();
		if(TextUtils.isEmpty(thumbnailUrl)) {
			ToastUtil.showToast(activity, activity.getResources().getString(R.string.demoapp_not_request));
		} else {
			// When the thumbnail is flagged as in memory, only the image share is tried, whatever
			// the content type, and a cache miss sends nothing.
			if(shareata.isThumbnailInMemory()) {
				final Bitmap cachedImage = ImageLoader.getInstance().getMemoryCache().get(thumbnailUrl);
				if(cachedImage != null) {
					shareImageToWx(activity, shareata.getTitle(), shareata.getTransaction(),shareata.isShareContentOwnSelf(), cachedImage);
				}
			} else {
				// The share happens inside the displayer, so it runs only once the loader delivers
				// the bitmap; that bitmap is not kept in the memory cache.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(false).displayer(new BitmapDisplayer() {
							@Override
							public void display(Bitmap bitmap, ImageAware imageAware,
									LoadedFrom loadedFrom) {
								int type = shareata.getShareContentType();
								String title = shareata.getTitle();
								String transaction = shareata.getTransaction();
								boolean isOwnSelf = shareata.isShareContentOwnSelf();
								// Content type 0 is video, 1 is image and 3 is animated GIF; any
								// other value throws from inside the loader callback.
								if(type == 0) {
									// 视频
									String description = shareata.getDescription();
									String desitnationUrl = shareata.getShareUrl();
									shareVideoToWx(activity, title, desitnationUrl, description,transaction,isOwnSelf, bitmap);
								} else if(type == 1) {
									// 图片
									shareImageToWx(activity, title, transaction,isOwnSelf, bitmap);
								} else if (type == 3) {
									// 动图
									String desitnationUrl = shareata.getShareUrl();
									shareGifToWx(activity,bitmap,title,transaction,isOwnSelf,desitnationUrl);
								} else {
									throw new UnsupportedOperationException();
								}
							}
						}).build();
				// Requests the thumbnail at a 480x480 target size and passes no listener, so the
				// displayer above is the only consumer of the result.
				ImageLoader.getInstance().loadImage(thumbnailUrl, new ImageSize(480, 480), options, null);
			}
		}

		return 0;
	}

	/**
	 * 微信分享动图
	 * @param context
	 * @param cachedImage
	 * @param title
	 * @param channelType
	 * @return
	 */
	private int shareGifToWx(Activity context, Bitmap cachedImage,
									String title,String channelType, boolean isShareContentOwnSelf, String gifFilePath) {
		// Both the GIF location and a thumbnail bitmap are required; if either is missing, nothing
		// is sent and no message is shown.
		if(TextUtils.isEmpty(gifFilePath) || cachedImage==null) {
		} else {
			WeChatEntity.shareWxOfGif(context, cachedImage, title, shareType,channelType,gifFilePath, isShareContentOwnSelf);
		}
		return 0;
	}

	private int shareImageToWx(Activity context, String title,String transaction,
			boolean shareContentOwnSelf, Bitmap bitmap) {
		if (bitmap != null) {
			WeChatEntity.shareWxOfImage(context, shareType, transaction, title, bitmap, shareContentOwnSelf);
		}
		return 0;
	}

	/**
	 * Sends only when both the bitmap and the destination URL are present, and shows a different
	 * toast for each missing one.
	 */
	private int shareVideoToWx(Activity activity, String title,
							   String destinationUrl, String description, String transaction,
							   boolean shareContentOwnSelf, Bitmap bitmap) {
		if(bitmap == null) {
			 // if bitmap is not pre-downloaded, return failure
			ToastUtil.showToast(activity, activity.getResources().getString(R.string.demoapp_not_request));
		} else if(TextUtils.isEmpty(destinationUrl)) {
			// destination url cannot be null
			ToastUtil.showToast(activity, activity.getResources().getString(R.string.demoapp_null_share_url));
		} else {
			Resources resources = activity.getResources();
			// if description is empty, use the default description
			if(TextUtils.isEmpty(description)) {
				description = resources.getString(R.string.default_share_content);
			}

			// for the timeline scene the description is sent as title
			String notNullTitle = title;
			String notNullDesc = description;
			// Timeline posts show the description as the title. With title "My clip" and an empty
			// description, a timeline request carries the default share text as its title and an
			// empty description, while a chat request carries "My clip" plus the default text.
			if(shareType == 1) {
				notNullTitle = description;
				notNullDesc = "";
			}

			WeChatEntity.shareWxOfVideo(activity, shareType,transaction
					, destinationUrl, notNullTitle, notNullDesc, bitmap, shareContentOwnSelf);

		}

		return 0;
	}
}
