/*
 * Fetches a friend list from /user/open/friends with a GET whose openType and listType come from
 * params, and parses the reply with OpenFriendListParser. Code 40054 is routed to the listener's
 * error callback and all other codes to the base class.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.OpenFriendListParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 获取开放好友
 *
 */
public class OpenFriendsLoader extends HttpLoader{

	public OpenFriendsLoader(TokenClient mTokenClient) {
		super(mTokenClient);
	}

	@Override
	public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {
		vo = new RequestVo.Builder("/user/open/friends", listener)
		.requestType(RequestType.GET).buildParams(fillParams(params))
		.buildParser(new OpenFriendListParser()).build();
	}
	
	private RequestParams fillParams(List<Object> params){
		RequestParams mRequestParams = new RequestParams();
		// openType is concatenated with an empty string, so any object becomes text, e.g. Integer
		// 2 becomes "2". listType is passed as the object itself, and params needs two elements.
		mRequestParams.put("openType", params.get(0) + "");
		mRequestParams.put("listType",  params.get(1));
		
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
		if (code == 40054) {
			vo.listener.onLoadError(code, null, operation);

		} else {
			super.onLoadSuccess(code, content);
		}
	}
}
