/*
 * Posts a signature string, params[0] concatenated with an empty string, to /user/edit/name.
 * setAllowLoadData records whether the request could be built.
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

public class ProfileEditSignatureLoader extends HttpLoader{

	public ProfileEditSignatureLoader(TokenClient mTokenClient) {
		super(mTokenClient);
	}

	@Override
	public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {
		// The allow flag is set true only after build returns. If fillParamsSignature throws
		// FileNotFoundException, the trace is printed, the flag is set false and vo keeps its
		// previous value.
		try {
			vo = new RequestVo.Builder("/user/edit/name", listener)
			.requestType(RequestType.POST).buildParams(fillParamsSignature(params)).build();
			setAllowLoadData(true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			setAllowLoadData(false);
		}
	}
	
	private RequestParams fillParamsSignature(List<Object> params) throws FileNotFoundException{
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("signature", params.get(0) + "");
		return mRequestParams;
	}
}
