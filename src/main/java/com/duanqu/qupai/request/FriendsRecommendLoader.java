/*
 * Requests categories of recommended users from "/recommend/users/types" and passes the parsed
 * RecommendUserTypeModel list to a listener. reload sends no page, getUp asks for page 1, and
 * getNext sends the current mPage and then advances it. mGetType tags each reply as coming from
 * reload (0), getNext (1) or getUp (2). An empty reply sets noMoreData, after which getNext
 * reports no_more_data instead of sending.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.RecommendUserTypeModel;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FriendsRecommendLoader extends DataLoader {
	private String apiName = "/recommend/users/types";
	private LoadListenner mLoadListenner;
	private int mGetType = 0;

	private boolean noMoreData;
	int mInit = -1;
	
	private int mPage = 1;

	public FriendsRecommendLoader(TokenManager service) {
		super(service);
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
			// Post-increment, so the current value is sent: from the start value 1 the first
			// getNext sends page 1, and after getUp sets mPage to 2 it sends page 2 and leaves
			// mPage at 3.
			int page = mPage++;
			RequestParams params = new RequestParams();
			params.put("page", "" + page);
			sendReqData(params, 0);
		}
	}

	@Override
	public void getUp() {
		super.getUp();
		mGetType = 2;
		// Set to 2 because page 1 is requested here, so the next getNext continues with page 2.
		mPage = 2;
		RequestParams params = new RequestParams();
		params.put("page", "" + 1);
		sendReqData(params, 0);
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
		sendReqData(params, 0);
	}

	private void sendReqData(RequestParams params, int type) {
		sendReqData(params, apiName, 0);
	}

	@Override
	public void setLoadListener(LoadListenner listenner) {
		mLoadListenner = listenner;
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		onLoadError(null, mGetType, R.string.slow_network);
	}

	@Override
	public void onSuccess(String content, int number) {
		List<RecommendUserTypeModel> list = parserJsonArray(RecommendUserTypeModel.class, content);
		if (list == null) {
			// 请求数据失败
			onLoadError(list, mGetType, R.string.server_error);
		} else {
			// 请求数据成功
			if (list != null && list.size() > 0) {
				this.noMoreData = false;
			} else {
				this.noMoreData = true;
			}
			// mPage is already one past the page just fetched by getNext, so sending page 1 gives
			// 2 here.
			onLoadEnd(list, this.mPage, this.mGetType);
		}
	}

	@Override
	public void onCancel() {

	}

}
