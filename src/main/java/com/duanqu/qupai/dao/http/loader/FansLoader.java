/*
 * Sets up a GET request to /funny/fans whose reply FansParser turns into a list of FansForm. No
 * parameters are added and args is ignored, so sending is left to the inherited HttpLoader
 * methods.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.FansParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

public class FansLoader extends HttpLoader {

	public FansLoader(TokenClient tokenClient) {
		super(tokenClient);
	}

	@Override
	public void init(LoadListenner loadListenner,
			ProgressListener progressListenner, List<Object> args) {
		RequestVo.Builder builder = new RequestVo.Builder("/funny/fans",
				loadListenner);
		builder.buildParser(new FansParser());
		builder.requestType(RequestType.GET);
		vo = builder.build();
	}
}
