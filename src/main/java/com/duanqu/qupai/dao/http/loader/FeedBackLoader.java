/*
 * Sends one feedback text as a POST to /feedback and stores the built request in vo. No parser is
 * attached.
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
 * 用户向厂商发送意见反馈
 */
public class FeedBackLoader extends HttpLoader {

    public FeedBackLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        // The text is the first element of params, passed as the object itself. An empty list
        // throws before the request exists.
        requestParams.put("content", params.get(0));
        RequestVo.Builder builder = new RequestVo.Builder("/feedback", listener);
        builder.buildParams(requestParams);
        builder.requestType(RequestType.POST);
        vo = builder.build();
    }
}
