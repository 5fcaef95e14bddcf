/*
 * Loads "/message/list" page by page for the user id given at construction and hands each
 * MessageForm list to a LoadListenner. Every request carries the uid. getUp resets to page 1,
 * getNext advances the page, and reload resends the current page, so the constructor's page
 * decides what the first reload fetches. Once an empty page sets noMoreData, getNext sends
 * nothing. Instead it posts to mHandler, which reports no_more_data half a second later on the
 * handler's thread.
 */
package com.duanqu.qupai.request;

import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.MessageForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MsgListDetailLoader extends DataLoader {
	private LoadListenner mLoadListenner;
	/**
	 * Set to 0 by reload, 1 by getUp and 2 by getNext.
	 */
	private int state;
	private boolean noMoreData;
	private String apiName = "/message/list";
	private int mGetType = 0;
	private int mPage = 1;
	private long mUid;

	public MsgListDetailLoader(TokenManager mTokenManager, long userid, int page) {
        super(mTokenManager);
		mUid = userid;
		mPage = page;
	}

	@Override
	public void getNext() {
		if (noMoreData) {
			// The message waits 500 ms, and its what value of 0 matches the check in
			// handleMessage. mGetType is read only when the message is handled, so a getUp started
			// in the meantime changes the code that gets reported.
			mHandler.sendEmptyMessageDelayed(0, 500);
		} else {
			mGetType = 1;
			RequestParams params = new RequestParams();
			params.put("uid", mUid + "");
			// For example, a loader built with page 3 asks for page 4 on its first getNext.
			mPage++;
			state = 2;
			params.put("page", mPage + "");
			sendReqData(params);
		}

		super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		state = 1;
		noMoreData = false;
		mPage = 1;
		RequestParams params = new RequestParams();
		params.put("uid", mUid + "");
		params.put("page", mPage);
		sendReqData(params);

		super.getUp();
	}

	@Override
	public int init(LoadListenner loadListenner, List<Object> viewDataList,
			Object model) {
		mLoadListenner = loadListenner;
		return 0;
	}

	@Override
	public void reload() {
		RequestParams params = new RequestParams();
		params.put("uid", mUid + "");
		// Sends the current page rather than page 1, and leaves mPage, mGetType and noMoreData as
		// they are. For example, a loader built with page 3 fetches page 3 on reload.
		if (mPage != 0) {
			params.put("page", mPage + "");
		}
		state = 0;
		sendReqData(params);

		super.reload();
	}

	private void sendReqData(RequestParams params) {
		sendReqData(params, apiName, 0);
	}

	private void onLoadEnd(Object o, int pageInfo, int loadType) {
		try {
			mLoadListenner.onLoadEnd(o, pageInfo, loadType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onLoadError(Object o, int errorCode, int errorinfo) {
		try {
			mLoadListenner.onLoadError(o, errorCode, errorinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setLoadListener(LoadListenner loadListener) {
		mLoadListenner = loadListener;
	}

	@SuppressWarnings("static-access")
	@Override
	public void onSuccess(String content, int code) {
		List<MessageForm> messageList = parserJsonArray(MessageForm.class,
				content);
		if (messageList != null) {
			if (messageList != null && messageList.size() > 0) {
				noMoreData = false;
			} else {
				noMoreData = true;
			}
		} else {
			// A failed parse is reported as server_error unless code is 10101, in which case the
			// listener is not told.
			if (code != 10101) {
				onLoadError(messageList, mGetType, R.string.server_error);
			}
			return ;
		}
		onLoadEnd(messageList, mPage, mGetType);
	}

	// Reports "no more data" after a short delay
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is acted on, and any other message is ignored. The no-argument Handler
			// is bound to the Looper of the thread that created the loader.
			if (msg.what == 0) {
				onLoadError(null, mGetType, R.string.no_more_data);
			}
		}
	};

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		onLoadError(null, mGetType, R.string.slow_network);
	}

	@Override
	public void onCancel() {

	}
}
