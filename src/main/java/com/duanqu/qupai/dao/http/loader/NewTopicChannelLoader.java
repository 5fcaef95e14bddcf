/*
 * Sets up a GET to /dot/notify/topic with no parameters; a generic ObjectParser turns the response
 * body into a NewTopicChannel object.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.bean.NewTopicChannel;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.ObjectParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * 新消息中心小数字
 *
 */
public class NewTopicChannelLoader extends HttpLoader{

	public NewTopicChannelLoader(TokenClient mTokenClient) {
		super(mTokenClient);
	}

	@Override
	public void init(LoadListenner listener,ProgressListener mProgressListener,List<Object> params) {
		
		// Only the listener is used here; params and the progress listener are ignored, and
		// setAllowLoadData is not called.
		vo = new RequestVo.Builder("/dot/notify/topic",listener)
							.requestType(RequestType.GET)
							.buildParser(new ObjectParser<NewTopicChannel>(NewTopicChannel.class))
							.build();
	}
	
}
