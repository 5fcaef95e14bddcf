/*
 * Sends a follow or unfollow request for one user id through the inherited DataLoader.sendReqData
 * and relays the outcome to a LoadListenner. The constructor's isfollow flag fixes the endpoint: 0
 * means follow, and any other value means unfollow. reload, getNext and getUp all send the same
 * uid-only request and differ only in the mGetType they record (0, 2 or 1). onSuccess hands that
 * value back as the operation, so the caller can tell which call completed. The listener comes
 * from init or setLoadListener and must be set before a reply arrives.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UserFollowLoader extends DataLoader {

	private LoadListenner mLoadListenner;

	private String apiNamefollow="/user/follow";
	private String apiNameUnfollow="/user/unfollow";

	/**
	 * getNext increments this counter, but the request itself carries only the uid.
	 */
	private int mPage;
	private int mGetType;
	private int isFollow;
	private String uid;

	public UserFollowLoader(TokenManager mTokenManager,int isfollow,String uid) {
		super(mTokenManager);
		mGetType = 0;
		mPage = 1;
		this.isFollow=isfollow;
		this.uid=uid;
	}
	@Override
	public void getNext() {
		mGetType = 1;
		RequestParams requestparams = new RequestParams();
		mPage++;
		requestparams.put("uid",uid);
		sendReqData(requestparams);
		super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		RequestParams requestparams = new RequestParams();
		requestparams.put("uid",uid);
		sendReqData(requestparams);
		super.getUp();
	}

	@Override
	public int init(LoadListenner listener, List<Object> t, Object p) {
		mLoadListenner = listener;
		return 0;
	}

	@Override
	public void reload() {
		RequestParams requestparams = new RequestParams();
		requestparams.put("uid",uid);
		mGetType = 0;
		sendReqData(requestparams);
		super.reload();
	}

	private void sendReqData(RequestParams requestParams){
		String apiName;
		if(isFollow == 0){
			apiName=apiNamefollow;
		}else{
			apiName=apiNameUnfollow;
		}
		super.sendReqData(requestParams, apiName, 1);
	}

	/**
	 * Exceptions thrown by the listener are caught and printed, so a failing callback does not
	 * propagate into the response handling.
	 */
	private void onLoadEnd(Object result, int pageinfo, int operation) {
		try {
			mLoadListenner.onLoadEnd(result, pageinfo, operation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onLoadError(Object object, int state, int message) {
		try {
			mLoadListenner.onLoadError(object, state, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setLoadListener(LoadListenner listener) {
		this.mLoadListenner=listener;
	}

	@Override
	public void onSuccess(String e, int code) {

		// The server code itself is the result, the page-info slot carries isFollow and the
		// operation slot carries mGetType; for example, a follow sent via getNext yields
		// onLoadEnd(code, 0, 1).
		onLoadEnd(code, isFollow, mGetType);
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// The state slot carries isFollow instead of the HTTP status, so the listener learns which
		// action failed.
		onLoadError(null, isFollow, R.string.slow_network);
	}

	@Override
	public void onCancel() {

	}
}
