/*
 * Fetches the hot topic list with a GET to /find/topic/hot that has no query values, and parses
 * the reply with FindTopicHotParser into the request stored in vo.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.FindTopicHotParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * 热门话题
 */
public class FindTopicHotLoader extends HttpLoader {

    public FindTopicHotLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        // params is not read, so an empty list is fine.
        RequestVo.Builder builder = new RequestVo.Builder("/find/topic/hot", listener);
        builder.buildParser(new FindTopicHotParser());
        builder.requestType(RequestType.GET);
        vo = builder.build();
    }
}
