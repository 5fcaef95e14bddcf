/*
 * Uploads a banner image file to "/setting/banner" through MicroChannelHttpClient.uploadUserInfo
 * rather than through the inherited sendReqData path. The anonymous response handler reads the
 * integer "code" from the JSON body and passes it to onSuccess(String, int), which reports 200 as
 * success and any other code as a server error. Network failures go straight from the handler to
 * the same listener.
 */
package com.duanqu.qupai.request;

import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class UserBannerLoader extends DataLoader {

	private String apiName = "/setting/banner";
	private LoadListenner upLoaderListener;
	private final static String TAG="UserBannerLoader";
	
	public UserBannerLoader(TokenManager mTokenManager) {
		super(mTokenManager);
	}

	public void reload(File banner) {
		RequestParams params = new RequestParams();
		try {
			// If the file cannot be opened, the exception is only printed and the request is still
			// sent with whatever params holds.
			params.put("banner",banner);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		sendReqData(params);
		super.reload();
	}

	public void sendReqData(RequestParams params){
		MicroChannelHttpClient.uploadUserInfo(apiName, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				// A null body is reported as a server error without being parsed.
				if(content==null){
					upLoaderListener.onLoadError(null, 0, R.string.server_error);
				}else {
					JSONObject j = JSONObject.parseObject(content);
					// The "code" field in the JSON body, not the HTTP status, decides between
					// success and server error in onSuccess.
					int code = j.getInteger("code");
					UserBannerLoader.this.onSuccess(content, code);
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				upLoaderListener.onLoadError(error, statusCode, R.string.slow_network);
				super.onFailure(statusCode, error, content);
			}

		});


	}


	@Override
	public void setLoadListener(LoadListenner listener) {
		upLoaderListener = listener;
	}

	@Override
	public void onSuccess(String content, int code) {
		if(code == 200){
			// On success the listener receives the code 200 as its data, with 0 for both page and
			// operation.
			upLoaderListener.onLoadEnd(code, 0, 0);
		}else {
			upLoaderListener.onLoadError(null, 0, R.string.server_error);
		}

				}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		
	}


	@Override
	public void onCancel() {
	}

}
