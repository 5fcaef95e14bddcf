/*
 * Pages through ActionForm lists from "/recommend/hot/content" with type "0", and reports them
 * with the requesttype given to init instead of a page number. getNext increments mPage and
 * requests it unless the last response was empty or null, and getUp resets to page 1. Only
 * code-200 responses are parsed; any other code reports server_error.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class TopRecommendLoader extends DataLoader {
	private String apiName = "/recommend/hot/content";
	private LoadListenner mLoadListenner;
	private boolean noMoreData;
	
	private int mGetType = 0;
	int mInit = -1;
	private int mPage = 1;
	/**
	 * Taken from init's extra argument and passed as pageInfo to onLoadEnd.
	 */
	private int requesttype ;

	public TopRecommendLoader(TokenManager mTokenManager) {
		super(mTokenManager);
	}

	private void onLoadEnd(Object data, int pageInfo, int operation) {
		try {
			mLoadListenner.onLoadEnd(data, pageInfo, operation);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	private void onLoadError(Object data, int code, int messageId) {
		try {
			mLoadListenner.onLoadError(data, code, messageId);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	@Override
	public void getNext() {
		if(noMoreData){
			onLoadError(null, mGetType, R.string.no_more_data);
		}else {
			mGetType = 1;
			mPage++;
	
			RequestParams params = new RequestParams();
			params.put("page", mPage + "");
			params.put("type", "0");
			sendReqData(params);
		}
		super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		mPage = 1;
		noMoreData = false;
		RequestParams params = new RequestParams();
		params.put("page", "1");
		params.put("type", "0");
		sendReqData(params);
		super.getUp();
	}

	@Override
	public int init(LoadListenner action, List<Object> args, Object type) {
		mInit = 1;
		mLoadListenner = action;
		// A null extra throws NullPointerException on unboxing, and a non-Integer one throws
		// ClassCastException.
		requesttype = (Integer) type;
		return mInit;
	}

	@Override
	public void reload() {
		// reload requests page 1 but leaves mPage and noMoreData unchanged, so a following getNext
		// continues from whatever page was last reached.
		mGetType = 0;
		RequestParams params = new RequestParams();
		params.put("type", "0");
		params.put("page", "1");
		sendReqData(params);
		super.reload();
	}

	private void sendReqData(RequestParams params) {
		sendReqData(params, apiName, 0);
	}

	@Override
	public void setLoadListener(LoadListenner loadListener) {
		mLoadListenner = loadListener;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onSuccess(String content, int code) {
		if(code == 200){
			List<ActionForm> forms = parserJsonArray(ActionForm.class, content);
			// A null parse is not treated as an error here: it sets noMoreData and null is still
			// forwarded to onLoadEnd.
			if (forms == null || forms.size() <= 0) {
				noMoreData = true;
			} else {
				noMoreData = false;
			}
			onLoadEnd(forms, requesttype, mGetType);
		}else {
			onLoadError(null, mGetType, R.string.server_error);
		}

	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
			// The status code, boxed, is passed as the data argument in place of the Throwable.
			onLoadError(statusCode, mGetType, R.string.slow_network);
	}
}
