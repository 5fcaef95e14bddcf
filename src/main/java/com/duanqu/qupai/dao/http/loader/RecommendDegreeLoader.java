/*
 * Fetches recommendation data with a GET to /recommend/degree/2 for a uid and fid pair from
 * params, parsing it with RecommendDegreeParser.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.RecommendDegreeParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 获取推荐
 * 
 *
 */
public class RecommendDegreeLoader extends HttpLoader {

	public RecommendDegreeLoader(TokenClient mTokenClient) {
		super(mTokenClient);
	}

	@Override
	public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {
		vo = new RequestVo.Builder("/recommend/degree/2", listener).requestType(RequestType.GET)
		.buildParams(fillParams(params)).buildParser(new RecommendDegreeParser()).build();
	}
	
	private RequestParams fillParams(List<Object> params){
		// Both ids are stringified by concatenation, e.g. uid 10 and fid 20 become "10" and "20".
		// params needs at least two elements.
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("uid", params.get(0) + "");
		mRequestParams.put("fid", params.get(1) + "");
		
		return mRequestParams;
	}
	
}
