/*
 * Uploads a new avatar file as a POST to /user/edit/avatar and parses the reply with
 * UserFormParser. The allow-load flag is set according to whether the file parameter could be
 * added.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.UserFormParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ProfileEditUserAvatarLoader extends HttpLoader{

	public ProfileEditUserAvatarLoader(TokenClient mTokenClient) {
		super(mTokenClient);
	}

	@Override
	public void init(LoadListenner listener,ProgressListener mProgressListener, List<Object> params) {
		try {
			vo = new RequestVo.Builder("/user/edit/avatar", listener)
			.requestType(RequestType.POST).buildParams(fillParams(params))
			.buildParser(new UserFormParser()).build();
			setAllowLoadData(true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			setAllowLoadData(false);
		}
	}
	
	private RequestParams fillParams(List<Object> params) throws FileNotFoundException{
		RequestParams mRequestParams = new RequestParams();
		// params[0] must be a File, or the cast throws ClassCastException. A FileNotFoundException
		// from put propagates to init, which leaves vo unchanged and sets the flag false.
		mRequestParams.put("avatar",  (File)params.get(0));
		return mRequestParams;
	}

	
}
