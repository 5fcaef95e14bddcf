/*
 * Removes a binding by posting openType and openUid from params to /binding/remove; no parser is
 * attached.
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
 * 删除绑定
 * 
 *
 */
public class RemoveBindLoader extends HttpLoader{

	public RemoveBindLoader(TokenClient mTokenClient) {
		super(mTokenClient);
	}

	@Override
	public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {
		RequestParams mRequestParams = new RequestParams();
		// openType is converted with String.valueOf, e.g. Integer 3 becomes "3", while openUid at
		// index 1 is passed as the object itself. params needs at least two elements.
		mRequestParams.put("openType", String.valueOf(params.get(0)));
		mRequestParams.put("openUid", params.get(1));
		RequestVo.Builder mBuilder = new RequestVo.Builder("/binding/remove", listener);
		mBuilder.buildParams(mRequestParams);
		mBuilder.requestType(RequestType.POST);
		vo = mBuilder.build();

	}

	
}
