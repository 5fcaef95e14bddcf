/*
 * Submits avatar file, nickname, sex and signature from params as a POST to /user/edit and parses
 * the reply with UserFormParser. init records with setAllowLoadData whether the parameters could
 * be built. onLoadSuccess sends every code except 200 to the listener's error callback.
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

/**
 * 个人信息修改
 *
 */
public class ProfileEditUserLoader extends HttpLoader{

	public ProfileEditUserLoader(TokenClient mTokenClient) {
		super(mTokenClient);
	}

	@Override
	public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {
		try {
			vo = new RequestVo.Builder("/user/edit", listener).requestType(RequestType.POST)
				.buildParams(fillParams(params)).buildParser(new UserFormParser()).build();
			setAllowLoadData(true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			setAllowLoadData(false);
		}
	}
	
	private RequestParams fillParams(List<Object> params) throws FileNotFoundException{
		RequestParams mRequestParams = new RequestParams();
		// Element 0 is cast to File, and its put declares FileNotFoundException, which init
		// catches. nickName and signature go in as objects, while sex becomes a string, e.g.
		// Integer 1 becomes "1". params needs four elements.
		mRequestParams.put("avatar",  (File)params.get(0));
		mRequestParams.put("nickName",  params.get(1));
		mRequestParams.put("sex",  params.get(2) + "");
		mRequestParams.put("signature", params.get(3));
		return mRequestParams;
	}

	/**
	 * 错误返回
	 *
	 * @param code
	 * @param content
	 */
	@Override
	protected void onLoadSuccess(int code, String content) {
		// Only 200 reaches the base success path. 30006 reports a null message, and every other
		// code, such as 10102, passes getMessage() to onLoadError.
		if(code == 200){
			super.onLoadSuccess(code,content);
		}else if (code == 30006) {
			vo.listener.onLoadError(code, null, operation);

		}else if(code == 10102){
			vo.listener.onLoadError(code, getMessage(), operation);
		}else if(code == 10001){
			vo.listener.onLoadError(code, getMessage(), operation);
		}else if(code == 10005){
			vo.listener.onLoadError(code, getMessage(), operation);
		}else if(code == 30007){
			vo.listener.onLoadError(code, getMessage(), operation);
		}else {
			vo.listener.onLoadError(code, getMessage(), operation);
		}
	}
}
