/*
 * Sends push-notification settings as a POST to /setting/push/notice. Ten positional values from
 * params become named form fields, and no parser is attached to the request.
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
 * 消息设置
 *
 */
public class NewsSettingLoader extends HttpLoader{

	public NewsSettingLoader(TokenClient mTokenClient) {
		super(mTokenClient);
	}

	@Override
	public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {
		
		// params must hold at least ten elements in this fixed order, or get throws
		// IndexOutOfBoundsException. Indexes 0-6 are switch values sent through String.valueOf, so
		// a null becomes "null". Indexes 7-9 (start time, end time, time zone) are passed as
		// objects unchanged.
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("atMessage", String.valueOf(params.get(0)));
		mRequestParams.put("likeMessage", String.valueOf(params.get(1)));
		mRequestParams.put("commentMessage", String.valueOf(params.get(2)));
		mRequestParams.put("message", String.valueOf(params.get(3)));
		mRequestParams.put("newFriend", String.valueOf(params.get(4)));
		mRequestParams.put("newContent", String.valueOf(params.get(5)));
		mRequestParams.put("isDndst", String.valueOf(params.get(6)));
		mRequestParams.put("startTime", params.get(7));
		mRequestParams.put("endTime", params.get(8));
		mRequestParams.put("timeZone", params.get(9));
		
		RequestVo.Builder mBuilder = new RequestVo.Builder("/setting/push/notice", listener);
		mBuilder.buildParams(mRequestParams);
		mBuilder.requestType(RequestType.POST);
		vo = mBuilder.build();
	}

}
