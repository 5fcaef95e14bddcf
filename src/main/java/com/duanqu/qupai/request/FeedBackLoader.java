package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

/**
 * Sends one feedback text; there is no paging.
 */
public class FeedBackLoader extends DataLoader {
	private static final String TAG = "FeedBackLoader";
	private String apiName = "/feedback";
	private LoadListenner feedBackLoaderListener;

	public FeedBackLoader(TokenManager service) {
		super(service);
	}
	public void reload(String feedback) {
		super.reload();
		RequestParams params = new RequestParams();
		params.put("content", feedback);
		// Request mode 1, where the list loaders use 0.
		sendReqData(params);			
	}

	public void sendReqData(RequestParams params) {
		sendReqData(params, apiName, 1);
	}

	@Override
	public void setLoadListener(LoadListenner listenner) {
		feedBackLoaderListener = listenner;
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		feedBackLoaderListener.onLoadError(error, statusCode, R.string.slow_network);	
	}

	@Override
	public void onSuccess(String content, int number) {
		// Only code 200 counts as success; the body is ignored, and any other code is reported as
		// a server error.
		if (number == 200) {			
			//请求数据成功
			feedBackLoaderListener.onLoadEnd("", 0, 0);			
		} else {
			feedBackLoaderListener.onLoadError(null, 0, R.string.server_error);
		}
	}

	@Override
	public void onCancel() {

	}

}
