/*
 * Fetches recommended tags from "/tag/recommend" with location set to "search". Only reload sends
 * a request. onSuccess parses a 200 reply into a list of strings and passes it to the listener
 * with 0 and 0. Failures and other action ids produce no callback.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SearchDefaultLoader extends DataLoader{
	int mInit = -1;
	private LoadListenner mLoadListenner;
	private String apiContentName = "/tag/recommend";	
public SearchDefaultLoader(TokenManager token){
	super(token);
	
}

	/*
	 * 设置加载数据完成回调
	 */
	@Override
	public void setLoadListener(LoadListenner mLoadListener) {
		this.mLoadListenner = mLoadListener;
	}
	
	private void sendReqData(RequestParams requestParams) {
		sendReqData(requestParams, apiContentName, 0);
	}

	@Override
	public void reload() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("location", "search");
		sendReqData(requestParams);
		super.reload();
	}

	@Override
	public void onSuccess(String content, int actionId) {
		// The listener is called directly, without a try block, so setLoadListener must have run
		// before a 200 reply arrives.
		if(actionId==200){
			List<String> arr = parserJsonArray(String.class, content);
			mLoadListenner.onLoadEnd(arr, 0, 0);
		}
	}
	@Override
	public void onFailure(int errorCode,
			Throwable error, String content) {
	
	}

	@Override
	public void onCancel() {
		
	}


	
}
