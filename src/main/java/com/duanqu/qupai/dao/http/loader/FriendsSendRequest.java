/*
 * Sends a friend request to /friends/request/send with one fid and checks the reply code. init
 * must run first, because onLoadSuccess reads the listener from vo.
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
 * 发送添加好友请求
 */
public class FriendsSendRequest extends HttpLoader {
	
	public FriendsSendRequest(TokenClient tokenClient) {
		super(tokenClient);
	}

	@Override
	protected void onLoadSuccess(int code, String content) {
		switch (code) {
		// For code 10005 the listener gets onLoadError with null data. The base success handling
		// after the switch still runs, for this code and for every other one.
		case 10005:
			vo.listener.onLoadError(code,null,operation);
			break;
		default:
			break;
		}
		super.onLoadSuccess(code, content);
	}

	@Override
	public void init(LoadListenner listenner,ProgressListener progressListener,List<Object> params) {
		vo = new RequestVo.Builder("/friends/request/send", listenner)
		.buildParams(fillParams(params)).build();
	}
	
	private RequestParams fillParams(List<Object> params){
		RequestParams p = new RequestParams();
		p.put("fid", "" + params.get(0));
		return p;
	}
}
