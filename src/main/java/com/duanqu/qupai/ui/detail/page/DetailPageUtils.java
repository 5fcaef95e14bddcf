/*
 * Static helpers for detail-page actions such as publishing, liking, unliking, deleting comments
 * and following. The action helpers build RequestParams for their request. onLoadEnd, onLoadError
 * and parseErrorRet report results through OnOperationListener.onOperationFinish, with a null
 * bundle or with a numeric error code under BUNDLE_RET. A process-wide keyboard flag is kept
 * alongside.
 */
package com.duanqu.qupai.ui.detail.page;

import android.os.Bundle;

import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.CommentForm;
import com.loopj.android.http.RequestParams;

public class DetailPageUtils {
	/** 删除消息 api */
	private static final String DELETE_APINAME = "weishi/t/delete.php";
	/** 评论或者转发 api */
	private static final String PUBLISH_APINAME = "weishi/t/publish.php";
	/** 关注api */
	private static final String FOLLOW_APINAME = "weishi/user/followUser.php";
	public static final String BUNDLE_ID = "BUNDLE_ID";
	
	public static void postToChangeData(int spm,ActionForm actionForm,boolean increase){

	}

	public static void postToDeleteTweet(){

	}
	public static final String BUNDLE_USER = "BUNDLE_USER";
	public static final String BUNDLE_RET = "BUNDLE_RET";
	public static final String BUNDLE_INFOLIST = "BUNDLE_INFOLIST";

	/***
	 * @AboutUI:操作完成回调接口
	 */
	public interface OnOperationListener {
		public void onOperationFinish(boolean isSuccess,Bundle bundle);
	}

	/**
	 * 发表评论操作
	 */
	public static void publishNetWork(CommentForm commentForm, String reTxt, OnOperationListener listener) {
		new RequestParams();
	}
	
	/**
	 * 点赞
	 */
	public static void addLike(final String reid,final OnOperationListener listener) {

		RequestParams params = new RequestParams();
		params.put("reid",reid);
		// delLike sends the same type value and also carries the root id, with the reply id under
		// the key id.
		params.put("type","4");
	}

	/**
	 * 取消点赞
	 */
	public static void delLike(final String rootid, final String reid,final OnOperationListener listener) {
		RequestParams rp = new RequestParams();
		rp.put("rootId",rootid);
		rp.put("type","4");
		rp.put("id",reid);
	}
	
	public static void deleteComment(long tid,OnOperationListener listener){
		RequestParams rp = new RequestParams();
		rp.put("id", tid);
	}

	/**
	 * Reports success with a null bundle; a null listener is ignored.
	 */
	public static void onLoadEnd(final OnOperationListener listener,
			final String type) {
		if (listener != null) {
			listener.onOperationFinish(true,null);
		}
	}

	public static void onLoadError(final OnOperationListener listener) {
		if (listener != null) {
			listener.onOperationFinish(false,null);
		}
	}

	/**
	 * The code is stored under BUNDLE_RET so the listener can read it with getInt, and the result
	 * is always reported as a failure.
	 */
	private static final void parseErrorRet(final OnOperationListener listener,
			int ret) {
		if (listener != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(BUNDLE_RET, ret);
			listener.onOperationFinish(false,bundle);
		}
	}

	/**
	 * Static, so one value is shared by every caller in the process.
	 */
	private static boolean hasKeyboard;

	public static boolean hasKeyboard() {
		return hasKeyboard;
	}

	public static void setKeyBoardState(boolean hasKeyboard) {
		DetailPageUtils.hasKeyboard = hasKeyboard;
	}

	/**
	 * 关注操作处理
	 */
	public static void followUser(final String name, final String type,
			final OnOperationListener listener) {

		RequestParams rp = new RequestParams();
		rp.put("name", name);
		rp.put("type", type);
		// The scene value is the same for every follow request built here.
		rp.put("scene", "subDetail");
	}
}
