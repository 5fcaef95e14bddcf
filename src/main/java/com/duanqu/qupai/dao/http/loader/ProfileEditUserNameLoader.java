/*
 * Posts a nickName value from params[0] to /user/edit/name and records with setAllowLoadData
 * whether the request was built.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.List;

public class ProfileEditUserNameLoader extends HttpLoader{

	public ProfileEditUserNameLoader(TokenClient mTokenClient) {
		super(mTokenClient);
	}

	@Override
	public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {
		// setAllowLoadData(true) runs only after vo is built. On FileNotFoundException the stack
		// trace is printed, vo is not reassigned and loading is disabled.
		try {
			vo = new RequestVo.Builder("/user/edit/name", listener)
			.requestType(RequestType.POST).buildParams(fillParamsNickName(params)).build();
			setAllowLoadData(true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			setAllowLoadData(false);
		}
	}
	
	private RequestParams fillParamsNickName(List<Object> params) throws FileNotFoundException{
		RequestParams mRequestParams = new RequestParams();
		// The first element is passed as an object without string conversion, so params must be
		// non-empty.
		mRequestParams.put("nickName", params.get(0));
		return mRequestParams;
	}

}
