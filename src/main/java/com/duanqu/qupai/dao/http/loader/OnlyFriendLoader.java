/*
 * Posts one isOnlyFriend setting, the first element of params as a string, to
 * /setting/only/friend/single.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 只看好友
 *
 */
public class OnlyFriendLoader extends HttpLoader{

	public OnlyFriendLoader(TokenClient mTokenClient) {
		super(mTokenClient);
	}

	@Override
	public void init(LoadListenner listener,ProgressListener mProgressListener, List<Object> params) {
		
		RequestParams mRequestParams = new RequestParams();
		// String.valueOf turns a Boolean true into "true" and a null element into "null". An empty
		// params list throws IndexOutOfBoundsException.
		mRequestParams.put("isOnlyFriend", String.valueOf(params.get(0)));
		
		RequestVo.Builder mBuilder = new RequestVo.Builder("/setting/only/friend/single", listener);
		mBuilder.buildParams(mRequestParams);
		mBuilder.requestType(RequestType.POST);
		vo = mBuilder.build();
	}

	
}
