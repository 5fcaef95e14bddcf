/*
 * Sets up a POST to /funny/fans/search with the search term as the key parameter. FansParser turns
 * the reply into a list of FansForm, the same result type as the plain fans list.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.FansParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FansSearchLoader extends HttpLoader {

	public FansSearchLoader(TokenClient tokenClient) {
		super(tokenClient);
	}

	@Override
	public void init(LoadListenner loadListenner,
			ProgressListener progressListenner, List<Object> args) {
		RequestParams requestParams = new RequestParams();
		// The term is the first element of args, so an empty args list makes get throw.
		requestParams.put("key", args.get(0));
		RequestVo.Builder builder = new RequestVo.Builder("/funny/fans/search",
				loadListenner);
		builder.buildParser(new FansParser());
		builder.requestType(RequestType.POST);
		builder.buildParams(requestParams);
		vo = builder.build();
	}
}
