/*
 * Pages through the subject list at "/subject/list", sending only a page number. getUp restarts at
 * page 1 and clears noMoreData, and getNext raises mPage before sending. reload sends no
 * parameters at all. Replies with action id 200 are parsed into SubjectForm lists and delivered
 * with mPage and mGetType. A null or empty list sets noMoreData, which stops getNext until getUp
 * runs.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.SubjectForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SubjectLoader extends DataLoader {

	private String apiName = "/subject/list";
	private LoadListenner mLoadListenner;
	private int mGetType = 0;
	int mInit = -1;
	private int mPage = 1;
	private boolean noMoreData;

	public SubjectLoader(TokenManager token) {
		super(token);
	}

	/*
	 * 加载数据完成，回调给UI展示
	 */
	private void onLoadEnd(Object obj, int type, int GetType) {
		try {
			mLoadListenner.onLoadEnd(obj, type, GetType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 加载数据出错，回调给UI展示
	 */
	private void onLoadError(Object obj, int type, int GetType) {
		try {
			mLoadListenner.onLoadError(obj, type, GetType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void getNext() {
		// mGetType is not updated on this path, so the error carries the type of the previous
		// call.
		if(noMoreData){
			onLoadError(null, mGetType, R.string.no_more_data);
		}else{		
		mGetType = 1;
		RequestParams requestParams = new RequestParams();
		// The page is raised first and then sent. After getUp sets mPage to 1, the next getNext
		// requests page 2.
		requestParams.put("page", ++mPage + "");
		sendReqData(requestParams, 0);
	}
	super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		// getUp is the only call here that clears noMoreData, so it is how paging starts again
		// after the end.
		noMoreData = false;
		mPage = 1;
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", 1 + "");
		sendReqData(requestParams, 0);
		super.getUp();
	}




	@SuppressWarnings("unchecked")
	@Override
	public int init(LoadListenner loadListenner, List<Object> params,
			Object custom) {
		mInit = 1;
		this.mLoadListenner = loadListenner;

		// Always returns 1, after storing the listener.
		return mInit;
	}

	@Override
	public void reload() {
		mGetType = 0;
		// reload sends no page and leaves both mPage and noMoreData unchanged.
		RequestParams requestParams = new RequestParams();

		sendReqData(requestParams, 0);
		super.reload();
	}

	private void sendReqData(RequestParams requestParams, int ObjectId) {
		sendReqData(requestParams, apiName, 0);
	}

	@Override
	public void onCancel() {

	}
	@Override
	public void onSuccess(String content, int actionId) {
		if (actionId == 200) {
			List<SubjectForm> arr = parserJsonArray(SubjectForm.class,
					content);
			// Both a null and an empty list mark the end, and that list, possibly null, is still
			// passed to onLoadEnd.
			if (arr == null || arr.size() <= 0) {
				noMoreData = true;
			} else {
				noMoreData = false;
			}
			onLoadEnd(arr, mPage, mGetType);
		} else {
			// Other action ids report a server error, except 10101, which gets no callback at all.
			if (actionId != 10101) {
				onLoadError(null, mGetType, R.string.server_error);
			}
		}
	}

	@Override
	public void onFailure(int errorCode,
			Throwable error, String content) {
		// Failures report the Throwable together with mGetType.
		onLoadError(error, mGetType, R.string.slow_network);
	}

}
