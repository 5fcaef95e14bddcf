/*
 * Pages through the newest content from "/content/new/list" and returns parsed ActionForm lists to
 * the listener. reload and getUp fetch page 1, getNext fetches the next page, and mGetType tags
 * each reply with its source (0 reload, 1 getNext, 2 getUp). A content id set through setCid is
 * attached as "minCid" to the next getNext. An empty page sets noMoreData, after which getNext
 * reports no_more_data.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class LatestLoader extends DataLoader {
	
	private LoadListenner mLoadListenner;
	private String apiName = "/content/new/list";
	private int mGetType = 0;

	private boolean noMoreData;
	int mInit = -1;
	
	private int mPage = 1;
	/**
	 * Sent as minCid; values of 0 or less are not sent.
	 */
	long cid;
	
	public LatestLoader(TokenManager service) {
		super(service);
	}

	public void setCid(long cid){
		this.cid = cid;
	}
	
	private void onLoadEnd(Object content, int page, int LoadType) {
		try {
			this.mLoadListenner.onLoadEnd(content, page, LoadType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onLoadError(Object content, int page, int LoadType) {
		try {
			this.mLoadListenner.onLoadError(content, page, LoadType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getNext() {
		super.getNext();
		if (noMoreData) {
			onLoadError(null, mGetType, R.string.no_more_data);
		} // 没有更多数据
		else {
			mGetType = 1;
			mPage = mPage + 1;
			RequestParams params = new RequestParams();
			params.put("page", "" + mPage);
			// the minimum content id is sent only once
			if(cid > 0) {
				params.put("minCid", cid + "");
				// Set to -1 so that later pages go without it; setCid must be called again to send
				// another.
				cid = -1L;
			}
			sendReqData(params);
		}
	}

	@Override
	public void getUp() {
		super.getUp();
		mGetType = 2;
		mPage = 1;
		RequestParams params = new RequestParams();
		params.put("page", "" + 1);
		sendReqData(params);
	}

	@Override
	public int init(LoadListenner listenner, List<Object> list, Object extra) {
		mInit = 1;
		mLoadListenner = listenner;
		return mInit;
	}

	@Override
	public void reload() {
		super.reload();
		mGetType = 0;
		RequestParams params = new RequestParams();
		mPage = 1;
		// reload requests page 1 and resets mPage to match.
		params.put("page", "" + 1);
		sendReqData(params);
	}

	private void sendReqData(RequestParams params) {
		sendReqData(params, apiName, 0);
	}

	@Override
	public void setLoadListener(LoadListenner listenner) {
		mLoadListenner = listenner;
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// The Throwable and the request type are passed in the content and page slots.
		onLoadError(error, mGetType, R.string.slow_network);
	}

	@Override
	public void onSuccess(String content, int number) {
		List<ActionForm> list = parserJsonArray(ActionForm.class, content);
		if (list == null) {
			// 请求数据失败
			onLoadError(list, mGetType, R.string.server_error);
		} else {
			// 请求数据成功
			if (list.size() > 0) {
				// A non-empty page lets getNext send again even after an earlier empty page.
				this.noMoreData = false;
			} else {
				this.noMoreData = true;
			}
			onLoadEnd(list, this.mPage, this.mGetType);
		}
	}

	@Override
	public void onCancel() {

	}

}
