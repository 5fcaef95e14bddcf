/*
 * Posts a mobile number and a code to "/mobile/bind" and reports the outcome from the response
 * code, without parsing a body. getNext, getUp and reload all send the same two values given to
 * the constructor. Only getUp changes mGetType, setting it to 1, and that value is passed back to
 * the listener.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UploadVerifyCodeLoader extends DataLoader{

	private String apiName = "/mobile/bind";
	private LoadListenner mLoadListenner;

	private int mGetType = 0;
	private int mPage = 1;
	private String mobile;
	private String code;


	public UploadVerifyCodeLoader(TokenManager mTokenManager , String mobile,String code) {
		super(mTokenManager);
		this.mobile = mobile;
		this.code = code;
	}
	
	@Override
	public void getNext() {
		RequestParams params = new RequestParams();
		// Concatenating with "" turns a null mobile into the text "null" rather than leaving the
		// value out.
		params.put("mobile",""+mobile);
		params.put("code",code);
		sendReqData(params);
		super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 1;
		RequestParams params= new RequestParams();
		params.put("mobile",""+mobile);
		params.put("code",code);
		sendReqData(params);
		super.getUp();
	}

	@Override
	public int init(LoadListenner listener, List<Object> args,
			Object saveObj) {
		mLoadListenner = listener;
		return 0;
	}

	public void reload() {
		RequestParams params = new RequestParams();
		params.put("mobile",""+mobile);
		params.put("code",code);
		sendReqData(params);
		super.reload();
	}

	private void sendReqData(RequestParams params){
		sendReqData(params,apiName,1);
	}


	/**
	 * The listener call is wrapped, so any exception it throws, including one caused by a listener
	 * that was never set, is printed instead of propagated.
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
	public void setLoadListener(LoadListenner listener) {
		mLoadListenner = listener;
	}

	@Override
	public void onSuccess(String content, int code) {
		
		// Code 200 reaches onLoadEnd with 200 itself as the data and mPage as the page; mPage is
		// never changed in this class, so it stays 1. Codes other than 200 and the value in the
		// next branch are reported as server errors.
		if(code == 200){
			onLoadEnd(code, mPage,mGetType);
		}else if(code == 10101){
			
		}else{
			onLoadError(null, mGetType, R.string.server_error);
		}

	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// Network failures are reported with mGetType in place of the HTTP status, together with
		// the slow_network message.
		onLoadError(null, mGetType, R.string.slow_network);
	}

	@Override
	public void onCancel() {
	}

	

}
