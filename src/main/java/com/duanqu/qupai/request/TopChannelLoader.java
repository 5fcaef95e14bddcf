/*
 * Fetches a single ChannelForm from "/v22/hot/channel" with no request parameters and returns it
 * to the listener. init stores the listener and an integer type. reload and getUp send the same
 * empty request and differ only in the operation code (0 or 2) reported back. getNext does
 * nothing, so there is no paging.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ChannelForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class TopChannelLoader extends DataLoader {
	private String apiName = "/v22/hot/channel";
	private LoadListenner mLoadListenner;

	private int mGetType = 0;
	int mInit = -1;
	/**
	 * Set from the first init argument and passed back as the pageInfo argument of onLoadEnd
	 * instead of a page number.
	 */
	private int mType ;

	public TopChannelLoader(TokenManager mTokenManager) {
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
	}

	@Override
	public void getUp() {
		mGetType = 2;
		RequestParams params = new RequestParams();
		sendReqData(params, 0);
		super.getUp();
	}

	@Override
	public int init(LoadListenner action, List<Object> args, Object extra) {
		mInit = 1;
		mLoadListenner = action;
		// When args is non-null it must hold an Integer at index 0; an empty list throws
		// IndexOutOfBoundsException.
		if(args!=null)
			mType = (Integer) args.get(0);
		return mInit;
	}

	@Override
	public void reload() {
		mGetType = 0;
		RequestParams params = new RequestParams();
		sendReqData(params, 0);
		super.reload();
	}

	private void sendReqData(RequestParams params, int parms1) {
		sendReqData(params, apiName, 0);
	}

	@Override
	public void setLoadListener(LoadListenner loadListener) {
		mLoadListenner = loadListener;
	}

	@Override
	public void onCancel() {

	}
	@Override
	public void onSuccess(String content, int code) {
		ChannelForm forms = parserJsonObject(ChannelForm.class, content);
		if (forms == null) {
			// Code 10101 suppresses the server_error callback for a null parse.
			if (code != 10101) {
				onLoadError(forms, mGetType, R.string.server_error);
			}
		} else {
			onLoadEnd(forms, mType, mGetType);
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
			// The status code, boxed, is passed as the data argument in place of the Throwable.
			onLoadError(statusCode, mGetType, R.string.slow_network);
	}
}
