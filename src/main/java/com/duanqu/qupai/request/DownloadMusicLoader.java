/*
 * Pages through a resource list from the "/res/list" endpoint for one type and reports each page
 * or error to a single listener. reload(type) starts over with that type, getNext asks for the
 * following page, and onSuccess parses the reply into SysResourceForm items. An empty page sets a
 * flag that makes getNext report add_all instead of sending.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.SysResourceForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class DownloadMusicLoader extends DataLoader {
	private static final String TAG = "DownloadMusicLoader";
	private String apiName = "/res/list";
	private LoadListenner musicLoaderListener;
	/**
	 * Type sent with every request; it stays -1 until reload(type) is called.
	 */
	private int mType = -1;
	private int mPage = 1;
	private boolean noMoreData;

	public DownloadMusicLoader(TokenManager service) {
		super(service);
	}

	@Override
	public void getNext() {
		// noMoreData is only set in onSuccess, so after an empty page every later call reports
		// add_all until a non-empty page arrives.
		if (noMoreData) {
			musicLoaderListener.onLoadError(null, 0, R.string.add_all);
		} else {
			// Page 1 is the one reload asks for, so the first getNext asks for page 2.
			mPage = mPage + 1;
			RequestParams params = new RequestParams();
			params.put("type", "" + mType);
			params.put("page", "" + mPage);
			sendReqData(params);
		}
		super.getNext();
	}

	public void reload(int type) {
		mType = type;
		mPage = 1;
		RequestParams params = new RequestParams();
		params.put("type", "" + type);
		sendReqData(params);
		super.reload();
	}

	public void sendReqData(RequestParams params) {
		sendReqData(params, apiName, 0);
	}

	@Override
	public void setLoadListener(LoadListenner listenner) {
		// Must be set before any reply arrives, because every callback calls this listener
		// directly.
		musicLoaderListener = listenner;
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		musicLoaderListener.onLoadError(error, statusCode, R.string.slow_network);	
	}

	@Override
	public void onSuccess(String content, int number) {
		List<SysResourceForm>  list = parserJsonArray(SysResourceForm.class, content);
		if (list == null) {
			//请求数据错误
			if (mType == 1) {
				musicLoaderListener.onLoadError(null, 0, R.string.get_music_failed);			
			} else if (mType == 4) {
				musicLoaderListener.onLoadError(null, 0, R.string.get_overlay_failed);
			}
		} else {
			//请求数据正确
			if (list.size() > 0) {
				noMoreData = false;
			} else {
				noMoreData = true;
			}
			musicLoaderListener.onLoadEnd(list, 0, 0);			
		}
	}

	@Override
	public void onCancel() {

	}

	
	
}
