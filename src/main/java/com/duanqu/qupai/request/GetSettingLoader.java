/*
 * Fetches a settings object from "/setting/get" and hands the parsed SettingModel to the listener,
 * or reports an error.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.SettingModel;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

public class GetSettingLoader extends DataLoader {
	private static final String TAG = "GetNewsSettingLoader";
	private String apiName = "/setting/get";
	private LoadListenner getSettingLoaderListener;

	public GetSettingLoader(TokenManager service) {
		super(service);
	}

	@Override
	public void reload() {
		RequestParams params = new RequestParams();
		sendReqData(params);			
		super.reload();
	}

	public void sendReqData(RequestParams params) {
		sendReqData(params, apiName, 0);
	}

	@Override
	public void setLoadListener(LoadListenner listenner) {
		getSettingLoaderListener = listenner;
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// The Throwable and HTTP status go in the content and page slots.
		getSettingLoaderListener.onLoadError(error, statusCode, R.string.slow_network);	
	}

	@Override
	public void onSuccess(String content, int number) {
		// A reply that does not parse into a SettingModel gives null and is reported as
		// server_error; the result number is not looked at.
		SettingModel settingModel = parserJsonObject(SettingModel.class, content);
		if (settingModel == null) {
			getSettingLoaderListener.onLoadError(null, 0, R.string.server_error);
		} else {
			getSettingLoaderListener.onLoadEnd(settingModel, 0, 0);			
		}
	}

	@Override
	public void onCancel() {

	}

}
