/*
 * Fetches a single SubjectForm for one topic id from "/topic/list". init must receive that id as
 * an Integer in its extra argument. reload is the only method that sends a request; getNext and
 * getUp only defer to DataLoader. Code 200 delivers the parsed form with page 1 and operation 0,
 * while any other code or a network failure reports an error.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.SubjectForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class TopicLoader extends DataLoader {
	private String apiName = "/topic/list";
	private LoadListenner mLoadListenner;
	private boolean noMoreData;
	private int mGetType = 0;
	int mInit = -1;
	private int mPage = 1;
	private int tid;

	public TopicLoader(TokenManager mTokenManager) {
		super(mTokenManager);
	}

	private void onLoadEnd(Object data, int pageInfo, int operation) {
		try {
			mLoadListenner.onLoadEnd(data, pageInfo, operation);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	private void onLoadError(Object data, int code, int messageId) {
		try {
			mLoadListenner.onLoadError(data, code, messageId);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	@Override
	public void getNext() {
		super.getNext();
	}

	@Override
	public void getUp() {
		super.getUp();
	}

	@Override
	public int init(LoadListenner action, List<Object> args, Object tid) {
		mInit = 1;
		mLoadListenner = action;
		this.tid = (Integer) tid;
		return mInit;
	}

	@Override
	public void reload() {
		// The superclass reload runs before the request is built here, whereas the other loaders
		// call it after sending.
		super.reload();
		mGetType = 0;

		RequestParams params = new RequestParams();
		params.put("tid", tid + "");
		sendReqData(params, 0);
	}

	private void sendReqData(RequestParams params, int parms1) {
		sendReqData(params, apiName, 0);
	}

	@Override
	public void onCancel() {

	}
	
	@Override
	public void onSuccess(String content, int code) {
		if(code == 200){
			SubjectForm forms = parserJsonObject(SubjectForm.class, content);
			// mPage never changes in this class, so pageInfo is always 1; a null parse still
			// reaches onLoadEnd.
			onLoadEnd(forms, mPage, mGetType);
		}else{
			onLoadError(null, mGetType, R.string.server_error);
		}
		
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// The status code, boxed, is passed as the data argument.
		onLoadError(statusCode, mGetType, R.string.slow_network);
	}
}
