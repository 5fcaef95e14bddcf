/*
 * Pages through the users of "/opt/likeforward/users" for one cid, which is fixed at construction.
 * reload, getUp and getNext each build page and cid parameters and send them through sendReqData.
 * onSuccess turns the reply into an OptForm list and hands it to the listener. It tags the result
 * with the constructor's type and with mGetType, which records which call made the request. When a
 * reply comes back empty, noMoreData makes later getNext calls report an error instead of sending.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.OptForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class LikeForwardLoader extends DataLoader{
	private String apiName = "/opt/likeforward/users";
	private LoadListenner mLoadListenner;
	
	/**
	 * Set to 0 by reload, 1 by getNext and 2 by getUp, and passed back to the listener with every
	 * result or error.
	 */
	private int mGetType = 0;
	private int mPage = 1;
	private int mType;
	/**
	 * Set by onSuccess when a page comes back empty, and cleared again by a non-empty page or by
	 * getUp.
	 */
	private boolean noMoreData;
	private long cid;

	public LikeForwardLoader(TokenManager token, long cid, int type) {
		super(token);
		this.cid = cid;
		this.mType = type;
	}

	@Override
	public void getNext() {
		// Once the end is reached, no request goes out and mPage stays where it is.
		if(noMoreData){
			onLoadError(null, mGetType, R.string.no_more_data);
		}else{		
			mGetType = 1;		
			RequestParams requestParams = new RequestParams();
			// mPage is raised before it is sent, so after getUp sets it to 1 the next getNext asks
			// for page 2.
			mPage++;
			requestParams.put("page", mPage + "");
			requestParams.put("cid", cid + "");
			sendReqData(requestParams);
		}
		super.getNext();
	}

	@Override
	public void getUp() {	
		mGetType = 2;
		mPage = 1;	
		noMoreData = false;
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", mPage);
		requestParams.put("cid", cid + "");
		sendReqData(requestParams);
		super.getUp();
	}

	@Override
	public int init(LoadListenner loadListenner, List<Object> params, Object custom) {
		this.mLoadListenner = loadListenner;
		return 0;
	}

	@Override
	public void reload() {
		mGetType = 0;
		RequestParams requestParams = new RequestParams();
		// reload sends page 1 but leaves mPage as it was. After pages 1 to 3 have been fetched,
		// reload asks for page 1 and the next getNext asks for page 4.
		if (mPage != 0) {
			requestParams.put("page", "1");
		}
		requestParams.put("cid", cid + "");
		sendReqData(requestParams);
		super.reload();
	}
	
	private void sendReqData(RequestParams requestParams) {
		sendReqData(requestParams, apiName, 0);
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
	public void setLoadListener(LoadListenner mLoadListener) {
		this.mLoadListenner = mLoadListener;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onSuccess(String content, int actionId) {
		List<OptForm> arr = parserJsonArray(OptForm.class, content);
		
		// A null parse result counts as a server error, while an empty list is taken as the end of
		// the data.
		if (arr == null) {
			onLoadError(arr, mGetType, R.string.server_error);
		} else {
			if (arr != null && arr.size() > 0) {
				noMoreData = false;
			} else {
				noMoreData = true;
			}
			onLoadEnd(arr, mType, mGetType);
		}
	}

	@Override
	public void onFailure(int errorCode,
			Throwable error, String content) {
		onLoadError(null, mGetType, R.string.slow_network);
	}
}
