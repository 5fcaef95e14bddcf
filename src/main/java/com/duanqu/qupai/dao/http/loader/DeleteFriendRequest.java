/*
 * Calls /friends/request/del with one fid parameter. init builds the parameters through fillParams
 * and keeps the built request in vo.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 删除添加好友请求
 */
public class DeleteFriendRequest extends HttpLoader {

    public DeleteFriendRequest(TokenClient tokenClient) {
		super(tokenClient);
	}

	@Override
	public void init(LoadListenner listenner,ProgressListener progressListener,List<Object> params) {
		// No request type is chosen, so the builder's default method applies.
		vo = new RequestVo.Builder("/friends/request/del", listenner)
		.buildParams(fillParams(params)).build();
	}
	
	private RequestParams fillParams(List<Object> params){
		RequestParams p = new RequestParams();
		// String.valueOf turns a null first element into the text "null" instead of failing, and
		// turns 42 into "42".
		p.put("fid", String.valueOf(params.get(0)));
		return p;
	}
}
