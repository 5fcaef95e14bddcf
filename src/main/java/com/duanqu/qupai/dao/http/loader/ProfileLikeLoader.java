/*
 * Loads the liked-content list for the user id in params[0] from /subscriber/like and parses it
 * with SubstanceListParser. Codes 20503 and 10005 go to the listener's error callback with a null
 * message, and every other code goes to the base class.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.SubstanceListParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 喜欢列表
 *
 */
public class ProfileLikeLoader extends HttpLoader {

	public ProfileLikeLoader(TokenClient mTokenClient) {
		super(mTokenClient);
	}

	@Override
	public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {
		vo = new RequestVo.Builder("/subscriber/like", listener)
		.buildParams(fillParams(params)).buildParser(new SubstanceListParser()).build();
	}

	
	/**
	 * 错误返回
	 *
	 * @param code
	 * @param content
	 */
	@Override
	protected void onLoadSuccess(int code, String content) {
		if (code == 20503) {
			vo.listener.onLoadError(code, null, operation);
		} else if (code == 10005) {
			vo.listener.onLoadError(code, null, operation);
		} else {
			super.onLoadSuccess(code, content);
		}
	}

	private RequestParams fillParams(List<Object> params){
		RequestParams mRequestParams = new RequestParams();
		// The uid is concatenated with an empty string, so a Long 42 becomes "42" and a null
		// element becomes "null".
		mRequestParams.put("uid", params.get(0) + "");
		return mRequestParams;
	}
	
}
