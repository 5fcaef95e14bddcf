/*
 * Fetches a user list from "/abnormal/users" with a GET whose single "type" parameter comes from
 * index 0 of params, and parses the reply with UserParser. Two status codes go to onLoadError with
 * no body; every other code takes the inherited success path.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.UserParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class BlackListManagerLoader extends HttpLoader
{

	public BlackListManagerLoader(TokenClient tokenClient)
	{
		super(tokenClient);
	}

	@Override
	public void init(LoadListenner listener,
			ProgressListener progressListener, List<Object> params)
	{
		RequestVo.Builder builder = new RequestVo.Builder(
				"/abnormal/users", listener);
		builder.requestType(RequestType.GET);
		builder.buildParams(fillParams(params));
		builder.buildParser(new UserParser());
		vo = builder.build();
	}

	private RequestParams fillParams(List<Object> params)
	{
		RequestParams requestParams = new RequestParams();
		// Appending "" sends the type as text, so an Integer 1 becomes "1" and a null element
		// becomes "null".
		requestParams.put("type", params.get(0) + "");
		return requestParams;
	}

	@Override
	protected void onLoadSuccess(int statusCode, String response)
	{
		// Both error branches behave the same. Only codes that reach the else branch are passed on
		// for parsing.
		if (statusCode == 10005)
		{
			vo.listener.onLoadError(statusCode, null, operation);
		} else if (statusCode == 30001)
		{
			vo.listener.onLoadError(statusCode, null, operation);
		} else
		{
			super.onLoadSuccess(statusCode, response);
		}
	}
}
