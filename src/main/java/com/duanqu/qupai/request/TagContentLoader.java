/*
 * Loads pages of ActionForm results for a tag search from "/search/tag", keeping the current page,
 * the tag keyword and an optional sort key between calls. init must run first to store the
 * listener and the keyword. reload and getUp request page 1, and getNext requests the following
 * page unless the last parsed response was empty. onSuccess and onFailure answer through the
 * listener, tagged with mGetType so the caller can tell whether a reload (0), next page (1) or
 * getUp (2) produced them.
 */
package com.duanqu.qupai.request;

import android.text.TextUtils;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class TagContentLoader extends DataLoader {
	private String apiName = "/search/tag";
	private String keyword;
	private String orderby;
	private LoadListenner mLoadListenner;

	private int mGetType = 0;
	int mInit = -1;
	/**
	 * Set when a parsed page comes back empty; getNext then reports no_more_data instead of
	 * sending a request, until getUp, setOrderby or a non-empty response clears it.
	 */
	private boolean noMoreData;
	private int mPage = 1;

	public TagContentLoader(TokenManager mTokenManager) {
		super(mTokenManager);
	}

	/**
	 * Listener exceptions are caught and printed here, so a failing callback does not propagate
	 * back into the response handler.
	 */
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
		mGetType = 1;
		if (noMoreData) {
			onLoadError(null, mGetType, R.string.no_more_data);
		} else {
			// The page is advanced before the request is built, so after reload (page 1) the first
			// getNext asks for page 2.
			mPage++;

			RequestParams params = new RequestParams();
			params.put("page", mPage + "");
			params.put("tag", keyword);
			if (!TextUtils.isEmpty(orderby)) {
				params.put("by", orderby);
			}
			sendReqData(params, 0);
		}
		super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		mPage = 1;
		noMoreData =false;
		RequestParams params = new RequestParams();
		params.put("page", "1");
		params.put("tag", keyword);
		if (!TextUtils.isEmpty(orderby)) {
			params.put("by", orderby);
		}
		sendReqData(params, 0);
		super.getUp();
	}

	@Override
	public int init(LoadListenner action, List<Object> args, Object extra) {
		mLoadListenner = action;
		if (args != null && args.size() > 0) {
			keyword = (String) args.get(0);
			// The sort key is read only when exactly two arguments are given; a longer list leaves
			// orderby unchanged.
			if (args.size()==2) {
				orderby = (String) args.get(1);
			}
		}
		mInit = 1;
		return 0;
	}

	@Override
	public void reload() {
		mGetType = 0;
		mPage = 1;
		RequestParams params = new RequestParams();
		params.put("page", "1");
		params.put("tag", keyword);
		if (!TextUtils.isEmpty(orderby)) {
			params.put("by", orderby);
		}
		sendReqData(params, 0);
		super.reload();
	}

	/**
	 * The int argument is ignored; every request goes to apiName with 1 as the third argument.
	 */
	private void sendReqData(RequestParams params, int parms1) {
		sendReqData(params, apiName, 1);
	}

	@Override
	public void setLoadListener(LoadListenner loadListener) {
		mLoadListenner = loadListener;
	}

	@Override
	public void onCancel() {

	}

	/**
	 * Resets paging so the next reload or getUp starts the new ordering at page 1; it sends no
	 * request itself.
	 */
	public void setOrderby(String by){
		orderby = by;
		noMoreData =false;
		mPage=1;
	}
	@Override
	public void onSuccess(String content, int code) {
		List<ActionForm> forms = parserJsonArray(ActionForm.class, content);
		// A null parse reports server_error unless the code is 10101, in which case the listener
		// hears nothing.
		if (forms == null) {
			if (code != 10101) {
				onLoadError(forms, mGetType, R.string.server_error);
			}
		} else {
			if(forms.size()>0){
				noMoreData =false;
			}else{
				noMoreData =true;
			}
			onLoadEnd(forms, mPage, mGetType);
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		onLoadError(error, mGetType, R.string.slow_network);
	}
}
