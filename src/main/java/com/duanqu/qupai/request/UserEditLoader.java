/*
 * Sends a profile update (avatar file, nickname and signature) as one request through
 * MicroChannelHttpClient and turns the reply into listener callbacks. The response handler reads
 * the numeric "code" field of the JSON body and passes it to this class's onSuccess. Code 200 is
 * reported as success; an empty body or any other code is reported as a server error, and a
 * transport failure as a slow network. The listener must be set with setLoadListener before reload
 * is called, because each of these paths calls it.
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

public class UserEditLoader extends DataLoader {

	private String apiName="/user/edit";
	@SuppressWarnings("unused")
	private static final String TAG = "UserEditLoader";
	private LoadListenner upLoaderListener;

	public UserEditLoader(TokenManager mTokenManager) {
		super(mTokenManager);
	}

	/**
	 * 重新加载数据
	 */
	public void reload(File avatar, String nickName, String signature) {//写入头像，昵称，个性签名，三个属性
		RequestParams requestParams = new RequestParams();
		try {
			// If the avatar file cannot be opened, the exception is only printed and the request
			// is still sent without the avatar part.
			requestParams.put("avatar", avatar);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		requestParams.put("nickName", nickName);
		requestParams.put("signature", signature);
		sendReqData(requestParams);
		super.reload();
	}

	public void sendReqData(RequestParams requestParams){
		MicroChannelHttpClient.uploadUserInfo(apiName, requestParams, new AsyncHttpResponseHandler() {
                   @Override
                public void onSuccess(String e) {
                	if (e == null) {
						upLoaderListener.onLoadError(null, 0,R.string.server_error);
					}else{
						// Only the numeric code decides the outcome; the body string is passed
						// along but onSuccess below does not read it.
						int code = JSONObject.parseObject(e).getInteger("code");
						UserEditLoader.this.onSuccess(e, code);
					}
                	super.onSuccess(e);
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
		this.upLoaderListener=listener;
	}

	@Override
	public void onSuccess(String e, int code) {
		// Code 200 maps to onLoadEnd with a fixed success message and zero page and operation
		// values; any other code, for example 401, is reported as server_error.
		if (code == 200) {
			upLoaderListener.onLoadEnd("更新成功！", 0, 0);
		} else {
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
