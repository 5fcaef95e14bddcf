/*
 * Runs a paged user search against "/search/user", sending the keyword from init as "name". reload
 * resets to page 1, getNext raises mPage and asks for that page, and getUp is described below.
 * Every successful reply is parsed into a FriendForm list and passed to the listener with mPage
 * and mGetType. An empty page sets noMoreData, which makes getNext report an error instead of
 * sending.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SearchUserLoader extends DataLoader{
	
	private String apiName = "/search/user";
	private LoadListenner mLoadListenner;

	/**
	 * 0 means reload, 1 means getNext and 2 means getUp. The value is handed back with each
	 * callback.
	 */
	private int mGetType = 0;
	int mInit = -1;
	private int mPage = 1;
	private String keyword;
	private boolean noMoreData;
	public SearchUserLoader(TokenManager token) {
		super(token);
	}


	@Override
	public void getNext() {
		mGetType = 1;
		// At the end of the data, no request is sent and mPage is left unchanged.
		if(noMoreData){
			onLoadError(null, mGetType, R.string.no_more_data);
		}else{		
			// Starting from 1 after reload, the first getNext raises mPage to 2 and asks for page
			// 2.
			mPage++;
			RequestParams requestParams = new RequestParams();
			requestParams.put("page", mPage + "");
			requestParams.put("name", keyword);
			sendReqData(requestParams);
		}		
		super.getNext();
	}

	@Override
	public void getUp() {
		// getUp asks for page 1 and resets mPage, but keeps noMoreData. A following getNext
		// continues from page 2.
		mGetType = 2;
		mPage = 1;
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", 1 + "");
		requestParams.put("name", keyword);
		sendReqData(requestParams);
		super.getUp();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int init(LoadListenner loadListenner, List<Object> params, Object custom) {
		this.mLoadListenner = loadListenner;
		// With no params, the keyword stays as before, null at first, and is sent as "name".
		if (params != null && params.size() > 0) {
			keyword = (String) params.get(0);
		}
			mInit = 1;
			// Returns 1 and does not pass the params on to the base class.
			return 1;
			

	}

	@Override
	public void reload() {
		mGetType = 0;
		// Like getUp, reload resets the page but leaves noMoreData for the next reply to decide.
		mPage = 1;
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", 1 + "");
		requestParams.put("name", keyword);
		sendReqData(requestParams);
		super.reload();
	}

	private void sendReqData(RequestParams requestParams) {
		sendReqData(requestParams, apiName, 1);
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
			// The action id is not checked, so every successful reply goes through the parser.
			List<FriendForm> arr = parserJsonArray(FriendForm.class,
					content);
			// A null list is reported as a server error, while an empty list marks the end and is
			// still delivered.
			if (arr == null) {		
				onLoadError(null, mGetType, R.string.server_error);	
			} else {
				if (arr.size() <= 0) {// 没有更多的数据了
					noMoreData = true;
				} else {
					noMoreData = false;
				}
				onLoadEnd(arr, mPage, mGetType);
				
			}
		
	}

	@Override
	public void onFailure(int errorCode,
			Throwable error, String content) {
		// The Throwable goes out as the object, and errorCode goes in the slot that other calls
		// fill with mPage or mGetType.
		onLoadError(error, errorCode, R.string.slow_network);
	}

}
