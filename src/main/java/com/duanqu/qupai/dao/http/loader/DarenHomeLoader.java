/*
 * Builds the request for the /funny/index/v33 timeline, with DarenTimelineParser turning the reply
 * into a HomeNewForm. getNext and getUp set the load direction and then hand off to the inherited
 * sendReqData, so init must have run first to set vo.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.DarenTimelineParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class DarenHomeLoader extends HttpLoader {

	public DarenHomeLoader(TokenClient tokenClient) {
		super(tokenClient);
	}

	@Override
	public void init(LoadListenner loadListenner,
			ProgressListener progressListenner, List<Object> args) {
		RequestParams requestParams = new RequestParams();
		// args is positional: unlock flag, cursor, near cursor, longitude, latitude. A list with
		// fewer than five entries makes get throw.
		requestParams.put("isUnlock",String.valueOf(args.get(0)));  //用户是否已解锁（1:解锁,0:默认）
		requestParams.put("cursor", args.get(1));
		requestParams.put("nearCursor", args.get(2));
		requestParams.put("longitude", args.get(3));//经度
		requestParams.put("latitude", args.get(4)); //维度
		RequestVo.Builder builder = new RequestVo.Builder("/funny/index/v33", loadListenner);
		builder.buildParser(new DarenTimelineParser()).buildParams(
				requestParams);
		vo = builder.build();
	}
	@Override
	public void getNext() {
		operation = DataLoader.LoadType.NEXT;
		sendReqData();
	}
	
	@Override
	public void getUp() {
		operation = DataLoader.LoadType.UP;
		sendReqData();
	}
}
