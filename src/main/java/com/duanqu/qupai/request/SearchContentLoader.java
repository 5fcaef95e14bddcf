/*
 * Runs a paged keyword search against "/search/key". init takes the keyword from the first element
 * of its params. reload and getUp ask for page 1, and getNext asks for the following page, sending
 * the keyword as "key" each time. Replies with action id 200 are parsed into ActionForm lists, and
 * each list is passed to the listener with mPage and mGetType. An empty list sets noMoreData,
 * which stops further getNext requests until a later reply brings items again.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SearchContentLoader extends DataLoader{
	private String apiName = "/search/key";
	private LoadListenner mLoadListenner;

	/**
	 * Records the call that sent the latest request: 0 for reload, 1 for getNext and 2 for getUp.
	 */
	private int mGetType = 0;
	int mInit = -1;
	private int mPage = 1;
	private String keyword;
	private boolean noMoreData;

	public SearchContentLoader(TokenManager token) {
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
		// With no more data, the listener gets an error at once, no request is sent and mPage is
		// not raised.
		if(noMoreData){
			onLoadError(606, mGetType, R.string.no_more_data);
		}else{		
			mPage++;
			RequestParams requestParams = new RequestParams();
			requestParams.put("page", mPage + "");
			requestParams.put("key", keyword);
			sendReqData(requestParams);
		}		
		super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		// getUp resets the page but not noMoreData, so getNext keeps reporting the end until a
		// reply with items clears the flag.
		mPage = 1;
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", 1 + "");
		requestParams.put("key", keyword);
		sendReqData(requestParams);
		super.getUp();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int init(LoadListenner loadListenner, List<Object> params, Object custom) {
		this.mLoadListenner = loadListenner;
		// With null or empty params the keyword keeps its earlier value, which is null before the
		// first init, and that value is sent as "key".
		if (params != null && params.size() > 0) {
			keyword = (String) params.get(0);
		}
			mInit = 1;
			return super.init(loadListenner, params, custom);

	}

	@Override
	public void reload() {
		mGetType = 0;
		mPage = 1;
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", 1 + "");
		requestParams.put("key", keyword);
		sendReqData(requestParams);
		super.reload();
	}

	private void sendReqData(RequestParams requestParams) {
		sendReqData(requestParams, apiName, 1);
	}

	@Override
	public void onCancel() {

	}
	
	@Override
	public void onSuccess(String content, int actionId) {
		// Only action id 200 is parsed. Any other id reports a server error, except 10101, which
		// produces no callback.
		if (actionId == 200) {
			List<ActionForm> arr = parserJsonArray(ActionForm.class, content);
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
				// mPage goes out as the second argument so the listener can tell which page the
				// list belongs to.
				onLoadEnd(arr, mPage, mGetType);
			}
		} else {
			if (actionId != 10101) {
				onLoadError(500, mGetType, R.string.server_error);
			}
		}
	}

	@Override
	public void onFailure(int errorCode,
			Throwable error, String content) {
		// The failure code travels as the error object.
		onLoadError(errorCode, mGetType, R.string.slow_network);
	}

}
