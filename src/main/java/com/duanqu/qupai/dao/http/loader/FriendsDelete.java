/*
 * Removes one friend by calling /friend/del with an fid parameter. init builds the parameters
 * through fillParams and stores the request in vo.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FriendsDelete extends HttpLoader {

	public FriendsDelete(TokenClient tokenClient) {
		super(tokenClient);
	}

	@Override
	public void init(LoadListenner listenner,ProgressListener progressListener,List<Object> params) {
		// No request type or parser is set, so the builder's defaults decide both.
		vo = new RequestVo.Builder("/friend/del", listenner)
		.buildParams(fillParams(params)).build();
	}
	
	private RequestParams fillParams(List<Object> params){
		RequestParams p = new RequestParams();
		p.put("fid", "" + params.get(0));
		return p;
	}

}
