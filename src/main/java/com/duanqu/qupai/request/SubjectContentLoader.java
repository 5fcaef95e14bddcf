/*
 * Pages through the content for one tag at "/subject/contents". init takes the tag text from the
 * first param, and every request sends it as "tagText". reload and getUp ask for page 1, and
 * getNext raises mPage first. Replies are parsed into ActionForm lists and sent to the listener
 * with mPage and mGetType. An empty list sets noMoreData, and getNext then reports an error
 * instead of sending.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SubjectContentLoader extends DataLoader{
	private String apiName = "/subject/contents";
	private LoadListenner mLoadListenner;

	/**
	 * Holds 0 for reload, 1 for getNext and 2 for getUp, and is echoed to the listener.
	 */
	private int mGetType = 0;
	int mInit = -1;
	private int mPage = 1;
	private String keyword;
	private boolean noMoreData;

	public SubjectContentLoader(TokenManager token) {
		super(token);
	}

	/*
	 * 加载数据完成，回调给UI展示
	 */
	private void onLoadEnd(Object obj, int type, int GetType) {
		try {
			mLoadListenner.onLoadEnd(obj, type, GetType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 加载数据出错，回调给UI
	 */
	private void onLoadError(Object obj, int type, int GetType) {
		try {
			mLoadListenner.onLoadError(obj, type, GetType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getNext() {
		mGetType = 1;
		// At the end of the data, getNext sends nothing and leaves mPage as it is.
		if(noMoreData){
			onLoadError(null, mGetType, R.string.no_more_data);
		}else{		
			// Starting from page 1, the first getNext requests page 2.
			mPage++;
			RequestParams requestParams = new RequestParams();
			requestParams.put("page", mPage + "");
			requestParams.put("tagText", keyword);
			sendReqData(requestParams, 0);
		}		
		super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		// The page is reset but noMoreData is not. Only the next reply decides whether getNext may
		// continue.
		mPage = 1;
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", 1 + "");
		requestParams.put("tagText", keyword);
		sendReqData(requestParams, 0);
		super.getUp();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int init(LoadListenner loadListenner, List<Object> params, Object custom) {
		this.mLoadListenner = loadListenner;
		// If params is null or empty, the earlier tag text stays in use, and that is null before
		// the first init.
		if (params != null && params.size() > 0) {
			keyword = (String) params.get(0);
		}
			mInit = 1;
			// After storing the listener and tag, the return value comes from the base init.
			return super.init(loadListenner, params, custom);

	}

	@Override
	public void reload() {
		mGetType = 0;
		mPage = 1;
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", 1 + "");
		requestParams.put("tagText", keyword);
		sendReqData(requestParams, 0);
		super.reload();
	}

	private void sendReqData(RequestParams requestParams, int ObjectId) {
		sendReqData(requestParams, apiName, 1);
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onSuccess(String content, int actionId) {
		// The action id is not checked before parsing.
		List<ActionForm> arr = parserJsonArray(ActionForm.class, content);
		// A null list is reported as a server error unless the action id is 10101, in which case
		// nothing is sent to the listener.
		if (arr == null) {
			if (actionId != 10101) {
				onLoadError(arr, mGetType, R.string.server_error);
			}
		} else {
			if (arr.size() <= 0) {// 没有更多的数据了
				noMoreData = true;
			} else {
				noMoreData = false;
			}
			// The list is delivered even when it is empty, with the page it was fetched for.
			onLoadEnd(arr, mPage, mGetType);
		}
	}

	@Override
	public void onFailure(int errorCode,
			Throwable error, String content) {
		// Network failures pass the Throwable and mGetType to the listener.
		onLoadError(error, mGetType, R.string.slow_network);
	}
}
