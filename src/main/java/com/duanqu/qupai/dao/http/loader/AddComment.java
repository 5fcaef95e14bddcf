/*
 * Posts a new comment to "/comment/add" from five positional values and parses the reply with
 * AddCommentParser. Three status codes go to the listener's onLoadError with a null body and never
 * reach the inherited success path. Every other code goes to super.onLoadSuccess.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.AddCommentParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class AddComment extends HttpLoader
{
	public AddComment(TokenClient tokenClient) {
		super(tokenClient);
	}

	@Override
	public void init(LoadListenner listener,
			ProgressListener progressListener, List<Object> params) {
		RequestVo.Builder builder = new RequestVo.Builder(
				"/comment/add", listener);
		builder.requestType(RequestType.POST);
		builder.buildParams(fillParams(params));
		builder.buildParser(new AddCommentParser());
		vo = builder.build();
		
	}

	/**
	 * Positions are fixed: 0 cid, 1 comment text, 2 parent id, 3 root id, 4 reply uid. A list with
	 * fewer than five elements throws IndexOutOfBoundsException, and no value is converted to
	 * String first.
	 */
	private RequestParams fillParams(List<Object> params)
	{
		RequestParams requestParams = new RequestParams();
		requestParams.put("cid", params.get(0));
		requestParams.put("commentText", params.get(1));
		requestParams.put("parentId", params.get(2));
		requestParams.put("rootId", params.get(3));
		requestParams.put("replyUid", params.get(4));
		return requestParams;
	}

	@Override
	protected void onLoadSuccess(int statusCode, String response)
	{
		// The error branches pass null instead of the response, so the listener receives only the
		// code.
		if(statusCode == 10005){
			vo.listener.onLoadError(statusCode, null, operation);
		}else if(statusCode == 30001){
			vo.listener.onLoadError(statusCode, null, operation);
		}else if(statusCode == 10103){
			vo.listener.onLoadError(statusCode, null, operation);
		}else{
			super.onLoadSuccess(statusCode, response);
		}
	}
}
