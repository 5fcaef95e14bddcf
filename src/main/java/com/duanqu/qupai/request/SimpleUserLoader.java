/*
 * Pages through the "/user/friends" list for one user id and parses each response into
 * SimpleUserForm items. mGetType records which call started the request (0 for reload, 1 for
 * getNext, 2 for getUp) and is passed back with the result, so the listener can tell a refresh
 * from an append. mPage and noMoreData are shared between the request methods and onSuccess. An
 * empty page sets noMoreData, which makes the next getNext report no_more_data without sending a
 * request.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SimpleUserLoader extends DataLoader{

	private String apiName = "/user/friends";
	private LoadListenner mLoadListenner;

	private int mGetType = 0;
	private int mPage = 1;
	private long mUid;
	private boolean noMoreData;


	public SimpleUserLoader(TokenManager mTokenManager , long userid, int page) {
		super(mTokenManager);
		mUid = userid;
		this.mPage = page;
	}
	
	@Override
	public void getNext() {
		
		// When the last page came back empty, no request is sent and the listener gets the
		// no_more_data message instead; super.getNext() still runs in both cases.
		if(noMoreData)
			onLoadError(null, mGetType, R.string.no_more_data);
		else{
			mGetType = 1;
			// The page is advanced before sending, so with a starting page of 1 the first getNext
			// asks for page 2.
			mPage ++;
			RequestParams params = new RequestParams();
			params.put("uid",""+mUid);
			params.put("page",""+mPage);
			sendReqData(params);
		}
		super .getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		// Resetting to page 1 and clearing noMoreData lets getNext page forward again after a
		// refresh.
		noMoreData = false;
		mPage = 1;
		RequestParams params= new RequestParams();
		params.put("uid",""+mUid);
		params.put("page","1");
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
		params.put("uid",""+mUid);
		// A page of 0 leaves the page parameter out of the request.
		if(mPage!=0)
			params.put("page",""+mPage);
		mGetType = 0;
		sendReqData(params);
		super.reload();
	}

	private void sendReqData(RequestParams params){
		sendReqData(params,apiName,0);
	}
	public void setLoadListener(LoadListenner listener) {
		mLoadListenner = listener;
	}


	/**
	 * The listener call is wrapped, so any exception it throws is printed instead of propagating
	 * back into the response callback; this includes a NullPointerException when no listener was
	 * set.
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
	public void onSuccess(String content, int code) {
		
		List<SimpleUserForm> list = parserJsonArray(SimpleUserForm.class, content);
		if(list == null){
			onLoadError(list, mGetType, R.string.server_error);
		}else {
			// An empty list is not treated as an error; it only marks the end of paging.
			if(list.size()<=0){
				noMoreData = true;
			}else{
				noMoreData = false;
			}
			onLoadEnd(list, mPage,mGetType);
		}

	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		onLoadError(null, mGetType, R.string.slow_network);
	}

	@Override
	public void onCancel() {
	}

	

}
