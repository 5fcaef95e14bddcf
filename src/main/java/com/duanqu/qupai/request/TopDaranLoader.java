/*
 * Pages through TalentForm lists from "/hot/talent". reload sends no page parameter and getUp
 * requests page 1, while getNext increments mPage and requests it unless the previous page came
 * back empty. onSuccess parses only code-200 responses and updates noMoreData from the list size.
 * onFailure rolls mPage back after a failed getNext so that a retry asks for the same page.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.TalentForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class TopDaranLoader extends DataLoader {
    private String apiName = "/hot/talent";
	private LoadListenner mLoadListenner;
	private boolean noMoreData;
	private int mGetType = 0;
	int mInit = -1;
	private int mPage=1;

	public TopDaranLoader(TokenManager mTokenManager) {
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
		// When noMoreData is set, the error carries whatever mGetType the previous call left,
		// since mGetType is set to 1 only on the request path.
		if(noMoreData){
			onLoadError(null, mGetType, R.string.no_more_data);
		}else {
			mGetType = 1;
			mPage++;

			RequestParams params = new RequestParams();
			params.put("page", mPage + "");
			sendReqData(params);
		}
		super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		mPage = 1;

		RequestParams params = new RequestParams();
		params.put("page", "1");
		sendReqData(params);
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
		mGetType = 0;
		// reload sends no page parameter and resets mPage to the first page.
		mPage = 1;
		RequestParams params = new RequestParams();
		sendReqData(params);
		super.reload();
	}

	private void sendReqData(RequestParams params) {
		sendReqData(params, apiName, 0);
	}

	@Override
	public void onCancel() {

	}
	
	@Override
	public void onSuccess(String content, int code) {
		// Inside this branch the code is 200, so a null parse always reports server_error; codes
		// other than 200 report it unless the code is 10101.
		if(code == 200){
			List<TalentForm> forms = parserJsonArray(TalentForm.class, content);
			if (forms == null) {
				if (code != 10101) {
					onLoadError(forms, mGetType, R.string.server_error);
				}
			} else {
				// getUp and reload do not touch noMoreData, so only a later non-empty response
				// clears it once an empty page has been seen.
				if (forms.size() > 0) {
					noMoreData = false;
				} else {
					noMoreData = true;
				}
				onLoadEnd(forms, mPage, mGetType);
			}
		}else if(code != 10101){
			onLoadError(null, mGetType, R.string.server_error);
		}
		
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// Example: page 2 requested by getNext fails, mPage drops back to 1, and the next getNext
		// asks for page 2 again.
		if (mGetType == 1 && mPage > 1) {
			mPage--;
		}
		onLoadError(error, mGetType, R.string.slow_network);
	}
}
