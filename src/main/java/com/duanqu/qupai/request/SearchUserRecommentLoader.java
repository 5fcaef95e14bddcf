/*
 * Pages through recommended users from "/recommend/users/search", always sending type "0" and no
 * keyword. getUp and reload request page 1 and set mPage to 2. getNext sends the current mPage and
 * then raises it. Replies with action id 200 are parsed into FriendForm lists and delivered with
 * mPage and mGetType. An empty list sets noMoreData, which blocks getNext until a later reply with
 * items.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SearchUserRecommentLoader extends DataLoader {

	private String apiName = "/recommend/users/search";

	private LoadListenner mLoadListenner;

	/**
	 * Holds 0 after reload, 1 after getNext and 2 after getUp, and is passed back so the listener
	 * knows which call the result answers.
	 */
	private int mGetType = 0;
	int mInit = -1;
	private int mPage = 1;// 分页信息
	private boolean noMoreData;

	public SearchUserRecommentLoader(TokenManager token) {
		super(token);
	}

	@Override
	public void getNext() {
		mGetType = 1;
		// With noMoreData set, the listener gets an error straight away and mPage does not move.
		if (noMoreData) {
			onLoadError(null, mGetType, R.string.no_more_data);
		} else {
			RequestParams requestParams = new RequestParams();
			// The page is sent first and then raised. getUp and reload send page 1 and leave mPage
			// at 2, so the next getNext sends page 2.
			requestParams.put("page", mPage++ + "");
			requestParams.put("type", "0");
			sendReqData(requestParams, 0);
		}
		super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		mPage = 2;
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", 1 + "");
		requestParams.put("type", "0");
		sendReqData(requestParams, 0);
		super.getUp();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int init(LoadListenner loadListenner, List<Object> params,
			Object custom) {
		this.mLoadListenner = loadListenner;
		// Takes no params and returns 1 without calling the base init.
		mInit = 1;
		return 1;

	}

	@Override
	public void reload() {
		mGetType = 0;
		mPage = 2;
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", 1 + "");
		requestParams.put("type", "0");
		sendReqData(requestParams, 0);
		super.reload();
	}

	private void sendReqData(RequestParams requestParams, int requestUrlType) {
		sendReqData(requestParams, apiName, 0);
	}

	@Override
	public void setLoadListener(LoadListenner mLoadListener) {
		this.mLoadListenner = mLoadListener;
	}

	private void onLoadEnd(Object obj, int type, int GetType) {
		try {
			mLoadListenner.onLoadEnd(obj, type, GetType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onLoadError(Object obj, int type, int GetType) {
		try {
			mLoadListenner.onLoadError(obj, type, GetType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onSuccess(String content, int actionId) {
		// Any action id other than 200 is reported as a server error.
		if (actionId == 200) {
			List<FriendForm> arr = parserJsonArray(FriendForm.class,
					content);
			if (arr == null) {
				if (actionId != 10101) {
					onLoadError(arr, mGetType, R.string.server_error);
				}
			} else {
				// An empty list marks the end and is still passed to the listener.
				if (arr.size() <= 0) {// 没有更多的数据了
					noMoreData = true;
				} else {
					noMoreData = false;
				}
				// mPage has already moved past the page that was sent. getUp sends page 1 and the
				// result reports 2, and the next getNext sends 2 and reports 3.
				onLoadEnd(arr, mPage, mGetType);
			}
		} else {
			onLoadError(null, mGetType, R.string.server_error);
		}
	}

	@Override
	public void onFailure(int errorCode,
			Throwable error, String content) {
		// Failures pass the Throwable as the object along with mGetType.
		onLoadError(error, mGetType, R.string.slow_network);
	}

}
