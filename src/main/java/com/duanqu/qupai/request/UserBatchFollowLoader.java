/*
 * Sends one "uids" string to "/user/batch/follow" and reports only whether the server code was
 * 200. Every entry point sends the same parameter. getNext and getUp differ only in the mGetType
 * they set (1 and 2), and getNext also advances mPage; both values are echoed to the listener on
 * completion. The response body is never parsed, and success passes null as the data.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UserBatchFollowLoader extends DataLoader{

	private String apiName = "/user/batch/follow";
	private LoadListenner mLoadListenner;

	private int mGetType = 0;
	private int mPage = 1;
	private String uids;


	public UserBatchFollowLoader(TokenManager mTokenManager, String uids) {
		super(mTokenManager);
		this.uids = uids;
	}

	@Override
	public void getNext() {
		mGetType = 1;
		RequestParams params = new RequestParams();
		// mPage is never sent to the server; it only changes the page value passed to onLoadEnd,
		// which becomes 2 after the first getNext.
		mPage++;
		params.put("uids",uids);
		sendReqData(params);
		super .getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		RequestParams params= new RequestParams();
		params.put("uids",uids);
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
		params.put("uids",uids);
		sendReqData(params);
		super.reload();
	}

	private void sendReqData(RequestParams params){
		sendReqData(params,apiName,1);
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
	public void setLoadListener(LoadListenner listener) {
		mLoadListenner = listener;
	}

	@Override
	public void onSuccess(String content, int code) {
		
		// Success carries no data. Codes other than 200 and the value in the next branch are
		// reported as server errors, with mGetType in place of the status.
		if(code == 200){
			onLoadEnd(null, mPage,mGetType);
		}else if(code == 10101){
			
		}else{
			onLoadError(null, mGetType, R.string.server_error);
		}

	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// Network failures report mGetType rather than the HTTP status code.
		onLoadError(null, mGetType, R.string.slow_network);
	}

	@Override
	public void onCancel() {
	}

	

}
