/*
 * Loads the subscriber creation list for the user id in params[0] from /subscriber/create and
 * parses results with SubstanceListParser. Failed network calls are reported through the
 * listener's onLoadError before the base handling runs. Four response codes are reported there
 * instead of the base handling.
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
 * 创建者用户订阅
 *
 */
public class ProfileCreateLoader extends HttpLoader {

	public ProfileCreateLoader(TokenClient mTokenClient) {
		super(mTokenClient);
	}

	@Override
	public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {
		vo = new RequestVo.Builder("/subscriber/create", listener)
		.buildParams(fillParams(params)).buildParser(new SubstanceListParser()).build();
	}
	
	/**
	 * 联网失败错误返回
	 * @param statusCode
     */
	@Override
	protected void onLoadFailed(int statusCode, Throwable error, String content) {
		// The listener receives the HTTP status code with a null message first; only then does the
		// base failure handling run.
		vo.listener.onLoadError(statusCode,null,operation);
		super.onLoadFailed(statusCode,error,content);
	}

	private RequestParams fillParams(List<Object> params){
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("uid", params.get(0) + "");
		return mRequestParams;
	}

	/**
	 * 错误返回
	 *
	 * @param code
	 * @param content
	 */
	@Override
	protected void onLoadSuccess(int code, String content) {
		// Codes 20503, 20502, 20407 and 10005 each call onLoadError with a null message. Any other
		// code, including a success code, continues to super.onLoadSuccess.
		if (code == 20503) {
			vo.listener.onLoadError(code,null,operation);
		}else if (code == 20502) {
			vo.listener.onLoadError(code,null,operation);
		}else if (code == 20407){
			vo.listener.onLoadError(code,null,operation);
		}else if (code == 10005) {
			vo.listener.onLoadError(code, null, operation);
		} else {
			super.onLoadSuccess(code, content);
		}
	}

	
}
