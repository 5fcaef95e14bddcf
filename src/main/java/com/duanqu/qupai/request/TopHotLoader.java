/*
 * Pages through ActionForm lists from "/recommend/hot/content", always sending type "0". getUp and
 * reload request page 1, and getNext increments mPage and requests it unless the last page was
 * empty. After a getNext, both a failed request and an unparseable response step mPage back so
 * that the page is requested again. Results reach the listener as the list, the current page and
 * mGetType.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class TopHotLoader extends DataLoader {
	private String apiName = "/recommend/hot/content";
	private LoadListenner mLoadListenner;
	private boolean noMoreData;
	private int mGetType = 0;
	int mInit = -1;
	private int mPage = 1;

	public TopHotLoader(TokenManager mTokenManager) {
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
		// noMoreData is cleared by getUp or by a non-empty response; reload leaves it as it is.
		if(noMoreData){
			onLoadError(null, mGetType, R.string.no_more_data);
		}else {
			mGetType = 1;
			mPage++;

			RequestParams params = new RequestParams();
			params.put("page", mPage + "");
			params.put("type", "0");
			sendReqData(params, 0);
		}
		super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		mPage = 1;
		// Clearing noMoreData lets getNext page forward again after a refresh.
		noMoreData = false;
		RequestParams params = new RequestParams();
		params.put("page", "1");
		params.put("type", "0");
		sendReqData(params, 0);
		super.getUp();
	}

	@Override
	public int init(LoadListenner action, List<Object> args, Object extra) {
		mInit = 1;
		mLoadListenner = action;
		return mInit;
	}

	@Override
	public void reload() {
		// reload asks for page 1 and resets mPage to it, so the next getNext asks for page 2.
		mGetType = 0;
		mPage = 1;
		RequestParams params = new RequestParams();
		params.put("type", "0");
		params.put("page", "1");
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
		List<ActionForm> forms = parserJsonArray(ActionForm.class, content);
		if (forms == null) {
			// A null parse after getNext steps the page back as onFailure does; for example, a
			// failed page 3 leaves mPage at 2, so the next getNext retries page 3.
			if (mGetType == 1 && mPage > 1) {
				mPage--;
			}
			// Code 10101 suppresses the error callback, but the page rollback above still applies.
			if (code != 10101) {
				onLoadError(forms, mGetType, R.string.server_error);
			}
		} else {
			if (forms.size() > 0) {
				noMoreData = false;
			} else {
				noMoreData = true;
			}
			onLoadEnd(forms, mPage, mGetType);
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		if (mGetType == 1 && mPage > 1) {
			mPage--;
		}
		// The status code, boxed, is passed as the data argument instead of the Throwable.
		onLoadError(statusCode, mGetType, R.string.slow_network);
	}
}
