/*
 * Fetches one user's detail record from "/user/center" for a uid string passed to init and parses
 * it into a UserDetailForm. init must run first to set the listener and the uid; reload is the
 * only method here that sends a request, so mGetType stays 0 throughout.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.UserDetailForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UserCenterLoader extends DataLoader{

	private String apiName = "/user/center";
	private LoadListenner mLoadListenner;

	private int mGetType = 0;
	int mInit = -1;
	private String mUid;

	
	public UserCenterLoader(TokenManager mTokenManager) {
		super(mTokenManager);
	}
	
	/**
	 * The listener call is wrapped, so an exception it throws, including one from a listener that
	 * was never set, is printed instead of propagated.
	 */
	private void onLoadEnd(Object data,int page, int operation) {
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
	public int init(LoadListenner listener, List<Object> args,
			Object saveObj) {
		
		mInit = 1;
		mLoadListenner = listener;
		if(args!=null&&args.size()>0){
			// The first argument must be a String here, whereas the center list loaders cast it to
			// Long; any other type throws ClassCastException.
			mUid = (String) args.get(0);
		}
		return mInit;
	}


	public void reload() {
		mGetType = 0;
		RequestParams params = new RequestParams();
		params.put("uid",mUid);
		sendReqData(params);
		super.reload();
	}


	private void sendReqData(RequestParams params){
		sendReqData(params,apiName,0);
	}
	@Override
	public void onSuccess(String content, int code) {
		UserDetailForm list = parserJsonObject(UserDetailForm.class, content);
		if(list == null){
			onLoadError(list, mGetType, R.string.server_error);
		}else {
			// A single record is delivered with page fixed at 0 and operation 0.
			onLoadEnd(list, 0,mGetType);
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// Failures report mGetType, which is always 0 here, instead of the HTTP status.
		onLoadError(error,mGetType, R.string.slow_network);
	}

	@Override
	public void onCancel() {
	}
}
