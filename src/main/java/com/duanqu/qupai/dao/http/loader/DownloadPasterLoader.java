/*
 * Builds a request to /paster/list with no parameters, no parser and no request type, and stores
 * it in vo.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

public class DownloadPasterLoader extends HttpLoader {

	public DownloadPasterLoader(TokenClient tokenClient) {
		super(tokenClient);
	}

	@Override
	public void init(LoadListenner listenner,ProgressListener progressListener,List<Object> params) {
		// params is ignored, so any list works, even an empty one.
		RequestVo.Builder builder = new RequestVo.Builder("/paster/list", listenner);
		vo = builder.build();
	}

}
