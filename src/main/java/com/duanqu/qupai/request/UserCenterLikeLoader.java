/*
 * Pages through "/user/center/like" for a user id supplied through init and parses each page into
 * ActionForm items. init stores the listener, the uid and a saved object, and that saved object is
 * passed back as the page argument of onLoadEnd. mGetType (0 for reload, 1 for getNext, 2 for
 * getUp), mPage and noMoreData are shared between the request methods and onSuccess. An empty page
 * blocks further getNext requests until getUp resets paging to page 1.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UserCenterLikeLoader extends DataLoader{

	private String apiName = "/user/center/like";
	private LoadListenner mLoadListenner;

	private int mGetType = 0;
	int mInit = -1;
	private int mPage = 1;
	private Long uid;
	private boolean noMoreData;
	private Object mSaveObj;

	public UserCenterLikeLoader(TokenManager mTokenManager) {
		super(mTokenManager);
	}
	
	/**
	 * The listener call is wrapped, so any exception it throws is printed instead of propagated
	 * back into the response handling.
	 */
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
		// After an empty page the listener gets no_more_data and nothing is sent; super.getNext()
		// still runs.
		if(noMoreData)
			onLoadError(null, mGetType, R.string.no_more_data);
		else{
			mGetType = 1;
			// Incrementing first means that, from page 1, getNext requests page 2, then page 3.
			mPage ++;
			RequestParams params = new RequestParams();
			params.put("page",""+mPage);
			params.put("uid",""+uid);
			sendReqData(params);
		}
		super .getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		mPage = 1;
		// Resetting the flag and the page together lets getNext work again after a refresh.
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
			// The first argument must be a Long; with no arguments uid stays null and is sent as
			// "null".
			uid = (Long) args.get(0);
		}
		mSaveObj = saveObj;
		return mInit;
	}
	public void reload() {
		mGetType = 0;
		RequestParams params = new RequestParams();
		params.put("uid",""+uid);
		// reload keeps whatever page getNext last reached rather than returning to page 1.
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
			// An empty list sets noMoreData but is still delivered through onLoadEnd.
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
		// Failures pass the Throwable as the data and the HTTP status code, with the slow_network
		// message.
		onLoadError(error,statusCode, R.string.slow_network);
	}

	@Override
	public void onCancel() {
	}
}
