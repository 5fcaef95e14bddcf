/*
 * Static helpers for the detail page: Bundle key constants, a keyboard flag shared across the
 * process, and callbacks that report results to an OnOperationListener. onLoadEnd reports success
 * with no bundle, onLoadError reports failure with no bundle, and parseErrorRet reports failure
 * with the code stored under BUNDLE_RET. Each callback does nothing when the listener is null.
 */
package com.duanqu.qupai.fragment.detailpage;

import android.os.Bundle;

import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.CommentForm;
import com.loopj.android.http.RequestParams;

public class DetailPageUtils {
	public static final String BUNDLE_ID = "BUNDLE_ID";
	public static final String BUNDLE_RET = "BUNDLE_RET";
	public static final String BUNDLE_INFOLIST = "BUNDLE_INFOLIST";
	public static final String BUNDLE_USER = "BUNDLE_USER";

	private static final String FOLLOW_APINAME = "weishi/user/followUser.php";
	private static final String DELETE_APINAME = "weishi/t/delete.php";

	private static final String PUBLISH_APINAME = "weishi/t/publish.php";

	/**
	 * Static, so one value is shared by every caller; setKeyBoardState writes it and hasKeyboard
	 * reads it.
	 */
	private static boolean hasKeyboard;

	public static void addLike(String title, OnOperationListener listener) {
		RequestParams param = new RequestParams();
		param.put("reid", title);
		param.put("type", "4");
	}

	public static void delLike(String rootid, String reid, OnOperationListener listener) {
		RequestParams params =new RequestParams();
		params.put("rootId", rootid);
		params.put("type", "4");
		params.put("id", reid);
	}

	public static void deleteComment(long id,
			OnOperationListener listener) {
		RequestParams param = new RequestParams();
		param.put("id", Long.valueOf(id));
	}

	public static void followUser(String name, String name_color,
			OnOperationListener listener) {
		RequestParams param = new RequestParams();
		param.put("name", name);
		param.put("type", name_color);
		param.put("scene", "subDetail");
	}

	public static boolean hasKeyboard() {
		return hasKeyboard;
	}

	public static void onLoadEnd(OnOperationListener listener,
			String arg1) {
		if (listener != null)
			listener.onOperationFinish(true, null);
	}

	public static void onLoadError(OnOperationListener listener) {
		if (listener != null)
			listener.onOperationFinish(false, null);
	}

	/**
	 * The listener gets success false and a bundle carrying the code; for example, ret 5 yields
	 * BUNDLE_RET = 5.
	 */
	private final static void parseErrorRet(
			OnOperationListener listener, int ret) {
		if (listener != null) {
			Bundle b = new Bundle();
			b.putInt(BUNDLE_RET, ret);
			listener.onOperationFinish(false, b);
		}
	}

	public static void postToChangeData(int type, ActionForm actForm, boolean sort) {		
	}
	
	public static void postToDeleteTweet() {
	}
	
	public static void publishNetWork(final CommentForm commentInfo, String content, final OnOperationListener listener) {
		RequestParams param = new RequestParams();
	}

	public static void setKeyBoardState(boolean state) {
		hasKeyboard = state;
	}

	/**
	 * Listeners should expect a null bundle from onLoadEnd and onLoadError, and a BUNDLE_RET code
	 * only on the parseErrorRet path.
	 */
	public static abstract interface OnOperationListener {
		public abstract void onOperationFinish(boolean success,
				Bundle bundle);
	}
}
