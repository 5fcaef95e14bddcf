/*
 * Issues a GET with no parameters to "/hot/banner" and gives the reply to BannerParser.
 * onLoadSuccess is not overridden, so every status code is handled by the inherited logic.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.BannerParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

public class BannerLoader extends HttpLoader 
{
	
	public BannerLoader(TokenClient tokenClient) {
		super(tokenClient);
	}

	@Override
	public void init(LoadListenner listener,
			ProgressListener progressListener, List<Object> params) {
		// params and progressListener are not used, so any list is accepted.
		RequestVo.Builder builder = new RequestVo.Builder("/hot/banner",listener);
		builder.buildParser(new BannerParser());
		builder.requestType(RequestType.GET);
		vo = builder.build();
	}

}
