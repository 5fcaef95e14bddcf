/*
 * Drives QQ sharing through static state. isInstall creates the Tencent instance and the QQShare
 * object. Each doQqShare method fills a Bundle of QQShare keys for its kind of share and hands it
 * to doShareToQQ. Because mQQShare is assigned only in isInstall, that method must run before any
 * share method.
 */
package com.duanqu.qupai.share;

import com.duanqu.qupai.R;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QqUtils {


	private static Tencent tencent;
	
	private static QQShare mQQShare = null;

	/**
	 * Overwrites both static fields on every call, then reports whether the installed QQ supports
	 * SSO login.
	 */
	public static boolean isInstall(Activity activity){
		boolean isInstall = false;
		
		// 实例化
		String appId = activity.getString(R.string.qq_app_id);
		tencent = Tencent.createInstance(appId, activity);
		// QQ分享的实例
		mQQShare = new QQShare(activity, tencent.getQQToken());

		isInstall = tencent.isSupportSSOLogin(activity);
		
		return isInstall;
	}

	public static void doQqShareGif(Activity activity, String title,
			String summary, String imgurl){
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 5);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
		// The imgurl argument is sent as a local image path rather than a web URL.
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgurl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "趣拍");
		doShareToQQ(params, activity);
	}

	public static void doQqShareImage(Activity activity, String title,
			String summary, String imgurl) {

		final Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgurl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "趣拍");
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_IMAGE);// 设置分享类型为纯图片分享
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT,
				QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT,
				QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
		
		doShareToQQ(params, activity);
	}

	public static void doQqShareForDefault(Activity activity,
			String title, String summary, String imgurl, String tagetUrl) {


        final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, tagetUrl);
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
		// The default share takes a list of image URLs; here the list always holds exactly the one
		// imgurl, even if it is null.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imgurl);
		params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "趣拍");
		doShareToQQ(params, activity);
		
	}

	/**
	 * Calls shareToQQ on a newly started thread each time. The listener only logs error,
	 * completion and cancellation, so callers get no result back.
	 */
	private static void doShareToQQ(final Bundle params, final Activity activity) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mQQShare.shareToQQ(activity, params, new IUiListener() {
					
					@Override
					public void onError(UiError e) {
						Log.d("QQ", "QQ share error : "+e.errorMessage);
					}
					
					@Override
					public void onComplete(Object response) {
						Log.d("QQ", "QQ share complete");
					}
					
					@Override
					public void onCancel() {
						Log.d("QQ", "QQ share cancel");
					}
				});
			}
		}).start();
	}

}
