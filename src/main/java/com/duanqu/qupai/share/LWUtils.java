/*
 * Wraps the Laiwang SDK behind one shared static ILWAPI. register builds it from the app's string
 * resources and fixed package values, and shareLwOfVideo sends a media message built from the
 * given URLs, text and duration. isLwInstall asks the same instance whether the app is installed.
 */
package com.duanqu.qupai.share;

import com.duanqu.qupai.R;
import android.content.Context;

import com.laiwang.sdk.message.IILWMessage;
import com.laiwang.sdk.openapi.ILWAPI;
import com.laiwang.sdk.openapi.LWAPIFactory;

/**
 * 功能：来往分享功能类
 */

public class LWUtils {

	private static ILWAPI mILWAPI;

	/**
	 * Each call replaces mILWAPI with a newly created instance and registers a callback that
	 * defers to the SDK's default handling.
	 */
	public static void register(Context mcontext){
	    String appId = mcontext.getString(R.string.laiwang_app_id);
	    String appSecret = mcontext.getString(R.string.laiwang_app_secret);
	    int pkgHashKey = 538181889;
	    String appPackage = "com.duanqu.qupai";
	    String appName = "趣拍";
		
		mILWAPI = LWAPIFactory.createLWAPI(mcontext, appId, appSecret, pkgHashKey, appPackage,appName);
		mILWAPI.registCallback(new ILWAPI.IILaiwangApiCallback() {
			@Override
			public int onResponceAnswer(int responceCode) {
				return super.onResponceAnswer(responceCode);
			}
		});
	}

	public static void shareLwOfVideo(Context mcontext, String scene ,String videlUrl, String imgUrl, String title, String description,double msgDuration) {
		// Re-registers on every share, so mILWAPI is never null when transactData runs.
		register(mcontext);
		IILWMessage iLwMessageMedia = LWAPIFactory.createMediaMessage(
				"视频分享",description,"msgChat",4,
				imgUrl,description,imgUrl,"msgExtra",videlUrl,
				"http://www.shareapp.example","趣拍",msgDuration,"msgFlag",scene);

		mILWAPI.transactData(mcontext, iLwMessageMedia, 538120227);
	}
	
	@SuppressWarnings("unused")
	public static boolean isLwInstall(Context context){
		boolean isInstall = false;
		// Registers only when no instance exists yet; an instance left by an earlier share is
		// reused.
		if(mILWAPI==null){
			register(context);
		}
		
		isInstall = mILWAPI.isLWAppInstalled();
		
		return isInstall;
	}
	
}
