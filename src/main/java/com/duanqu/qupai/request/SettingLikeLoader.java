/*
 * Sends a "like" setting value to the "/setting/like" endpoint and reports the parsed string
 * result to a single listener. A caller sets the listener with setLoadListener and then calls
 * reload(int); responses come back through onSuccess or onFailure, and both forward to that
 * listener.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

public class SettingLikeLoader extends DataLoader{


	private String apiName = "/setting/like";
	private LoadListenner SettingLikeLoaderListener;
	private final static String TAG = "SettingLikeLoader";

	public SettingLikeLoader(TokenManager mTokenManager) {
		super(mTokenManager);
	}

	/**
	 * The int is sent as its decimal string, so reload(1) posts like="1"; the request is sent
	 * before super.reload() runs.
	 */
	public void reload(int settingLike) {
		RequestParams params = new RequestParams();
		params.put("like",String.valueOf(settingLike));
		sendReqData(params);
		super.reload();
	}

	public void sendReqData(RequestParams params){

		sendReqData(params,apiName,1);
	
	}

	@Override
	public void setLoadListener(LoadListenner listener) {
		SettingLikeLoaderListener = listener;
	}

	@Override
	public void onSuccess(String content, int code) {
		// A null parse result is reported as a server error with status 0; any other string goes
		// to onLoadEnd with 0 for both page and operation.
		String settingLike = parserJsonObject(String.class,content);
		if(settingLike == null){
			SettingLikeLoaderListener.onLoadError(null, 0, R.string.server_error);
		}else {
			SettingLikeLoaderListener.onLoadEnd(settingLike, 0, 0);
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		SettingLikeLoaderListener.onLoadError(error, statusCode, R.string.slow_network);
	}

	@Override
	public void onCancel() {
	}

	

	

}
