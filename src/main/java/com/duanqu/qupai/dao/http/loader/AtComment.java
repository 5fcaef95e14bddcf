/*
 * Posts to "/content/at" a content id, the mentioned users and the accompanying text, and reuses
 * AddCommentParser for the reply. Only status 30001 goes to onLoadError; every other code takes
 * the inherited success path.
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

public class AtComment extends HttpLoader
{
	public AtComment(TokenClient tokenClient) {
		super(tokenClient);
	}


	@Override
	protected void onLoadSuccess(int statusCode, String response)
	{
		if(statusCode == 30001){
			// The response body is dropped here, so the listener sees only the code.
			vo.listener.onLoadError(statusCode,null,operation);
		}else{
			super.onLoadSuccess(statusCode, response);
		}
	}

	@Override
	public void init(LoadListenner listener,
			ProgressListener progressListener, List<Object> params) {
		RequestVo.Builder builder = new RequestVo.Builder(
				"/content/at", listener);
		builder.requestType(RequestType.POST);
		builder.buildParams(fillParams(params));
		builder.buildParser(new AddCommentParser());
		vo = builder.build();
		
	}

	private RequestParams fillParams(List<Object> params)
	{
		RequestParams requestParams = new RequestParams();
		// Concatenating with "" sends the id as text, so a Long 7 becomes "7". Indexes 1 and 2 are
		// passed as given, and a list shorter than three throws IndexOutOfBoundsException.
		requestParams.put("cid", params.get(0)+"");
		requestParams.put("atDuanquUsers", params.get(1));
		requestParams.put("atComment", params.get(2));
		return requestParams;
	}

}
