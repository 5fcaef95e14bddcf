/*
 * Fetches one ActionForm for a content id from "/content/detail". init stores the listener and the
 * Long id from args, then defers to DataLoader.init. reload sends the id, and the listener
 * receives either the parsed form or an error.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class VideoDetailLoader extends DataLoader {
	private String apiName = "/content/detail";
	private LoadListenner mLoadListenner;
	private Long cid; 

	private int mGetType = 0;
	int mInit = -1;

	public VideoDetailLoader(TokenManager mTokenManager) {
		super(mTokenManager);
	}

	@Override
	public int init(LoadListenner action, List<Object> args, Object extra) {
		mLoadListenner = action;
		if (args != null && args.size() > 0) {
			// args[0] must be a Long, since an Integer throws ClassCastException; without args,
			// cid stays null and the request sends the string "null".
			cid = (Long) args.get(0);
		}
		return super.init(action, args, extra);
	}

	@Override
	public void reload() {
		mGetType = 0;
		RequestParams params = new RequestParams();
		params.put("cid", ""+cid);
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
		ActionForm form = parserJsonObject(ActionForm.class, content);
		if(form==null){
			// The listener is called directly, without the try/catch the other loaders use, so an
			// exception in it propagates to the caller of onSuccess.
			mLoadListenner.onLoadError(null, mGetType, R.string.server_error);
		}else{
			mLoadListenner.onLoadEnd(form, 1, mGetType);
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// Failure passes the HTTP status code where the other loaders pass mGetType.
		mLoadListenner.onLoadError(error, statusCode, R.string.slow_network);
	}
}
