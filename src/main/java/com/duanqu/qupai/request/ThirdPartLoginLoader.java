/*
 * Sends a third-party login request to "/user/open/direct/login" built from a UserSubmit, and
 * hands the parsed LoginForm to the listener. setLoadListener must be called before
 * reload(UserSubmit), because every response path calls loginLoaderListener directly with no null
 * check.
 */
package com.duanqu.qupai.request;

import android.util.Log;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.bean.UserSubmit;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

public class ThirdPartLoginLoader extends DataLoader {
	private LoadListenner loginLoaderListener;
	private String apiName = "/user/open/direct/login";
	private static final String TAG = "ThirdPartLoginLoader";

	public ThirdPartLoginLoader(TokenManager mTokenManager) {
		super(mTokenManager);
	}

	/**
	 * Each UserSubmit field becomes one request parameter; openType and platform are turned into
	 * strings with String.valueOf.
	 */
	public void reload(UserSubmit usersubmit) {
		RequestParams params = new RequestParams();
		params.put("nickName", usersubmit.getNickName());
		params.put("avatarUrl", usersubmit.getAvatarUrl());
		params.put("openUid", usersubmit.getOpenUid());
		params.put("accessToken", usersubmit.getAccessToken());
		params.put("expiresDate", usersubmit.getExpiresDate());
		params.put("deviceToken", usersubmit.getDeviceToken());
		params.put("openType", String.valueOf(usersubmit.getOpenType()));
		params.put("platform", String.valueOf(usersubmit.getPlatform()));
		sendReqData(params);
		super.reload();
	}
	public void sendReqData(RequestParams params) {
		sendReqData(params, apiName, 1);
	}

	@Override
	public void setLoadListener(LoadListenner mLoadListenner) {
		this.loginLoaderListener = mLoadListenner;
	}

	@Override
	public void onCancel() {

	}
	@Override
	public void onSuccess(String content, int code) {
		// Only code 200 is parsed, and the result goes to onLoadEnd as returned, with page and
		// operation both 0; every other code reports server_error and passes the code through.
		if(code==200) {
			Log.i(TAG,"sendReqData onSuccess");
			 LoginForm loginForm = parserJsonObject(LoginForm.class,content); 
			 loginLoaderListener.onLoadEnd(loginForm, 0, 0);
		} else if(code==20406){
			loginLoaderListener.onLoadError(null, code, R.string.server_error);
		}else{
			loginLoaderListener.onLoadError(null, code, R.string.server_error);
		}
			
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// The HTTP status code, not an operation type, is passed as the second argument.
		loginLoaderListener.onLoadError(error, statusCode, R.string.slow_network);
	}

}
