/*
 * Pages through "/user/center/my" for a user id supplied through init and parses each page into
 * ActionForm items. init has to run before any request, because it sets the listener, the uid and
 * a saved object; that saved object is passed back as the page argument of every onLoadEnd.
 * mGetType (0 for reload, 1 for getNext, 2 for getUp), mPage and noMoreData are shared between the
 * request methods and onSuccess. An empty page stops further getNext requests until getUp resets
 * paging.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UserCenterAllLoader extends DataLoader{

	private String apiName = "/user/center/my";
	private LoadListenner mLoadListenner;

	private int mGetType = 0;
	/**
	 * init sets this to 1 and returns it as its result.
	 */
	int mInit = -1;
	private int mPage = 1;
	private Long uid;
	private boolean noMoreData;
	private Object mSaveObj;


	public UserCenterAllLoader(TokenManager mTokenManager) {
		super(mTokenManager);
	}
	
	private void onLoadEnd(Object data,Object page, int operation) {
		try{
			mLoadListenner.onLoadEnd(data,page, operation);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void onLoadError(Object data,int statusCode, int message) {
		try{
			mLoadListenner.onLoadError(data,statusCode, message);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void getNext() {
		
		// After an empty page, no request is sent and the listener gets no_more_data;
		// super.getNext() still runs.
		if(noMoreData)
			onLoadError(null, mGetType, R.string.no_more_data);
		else{
			mGetType = 1;
			// Incrementing before sending means that, from page 1, the first getNext requests page
			// 2.
			mPage ++;
			RequestParams params = new RequestParams();
			params.put("page",""+mPage);
			// If init received no arguments, uid is still null and is sent as the text "null".
			params.put("uid",""+uid);
			sendReqData(params);
		}
		super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		mPage = 1;
		noMoreData = false;
		RequestParams params= new RequestParams();
		params.put("page",Integer.valueOf(mPage));
		params.put("uid",""+uid);
		sendReqData(params);
		super.getUp();
	}

	@Override
	public int init(LoadListenner listener, List<Object> args,
			Object saveObj) {
		mInit = 1;
		mLoadListenner = listener;
		if(args!=null&&args.size()>0){
			// The first argument must be a Long; any other type throws ClassCastException here.
			uid = (Long) args.get(0);
		}
		mSaveObj = saveObj;
		return mInit;
	}
	
	public void reload() {
		mGetType = 0;
		RequestParams params = new RequestParams();
		params.put("uid",""+uid);
		// reload keeps the current page, so after two getNext calls it requests page 3 again.
		params.put("page",Integer.valueOf(mPage));
		sendReqData(params);
		super.reload();
	}
	
	private void sendReqData(RequestParams params){
		sendReqData(params,apiName,0);
	}
	
	@Override
	public void onSuccess(String content, int code) {
		List<ActionForm> list = parserJsonArray(ActionForm.class, content);
		
		if(list == null){
			onLoadError(list, mGetType, R.string.server_error);
		}else {
			// An empty page sets noMoreData, which blocks the next getNext until getUp clears it.
			if(list!=null&&list.size()>0){
				noMoreData = false;
			}else{
				noMoreData = true;
			}
			onLoadEnd(list, mSaveObj,mGetType);
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// Failures pass the Throwable as the data and mGetType as the status.
		onLoadError(error,mGetType, R.string.slow_network);
	}

	@Override
	public void onCancel() {
	}
}
