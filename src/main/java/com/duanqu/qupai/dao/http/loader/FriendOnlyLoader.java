/*
 * Switches the friends-only setting with a POST to /setting/friend/only that sends one
 * isFriendOnly value, and stores the request in vo.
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
 * 仅朋友开关
 */
public class FriendOnlyLoader extends HttpLoader {

    public FriendOnlyLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        // String.valueOf sends whatever the caller passes in its text form, so a Boolean true goes
        // out as "true" and an Integer 1 as "1".
        requestParams.put("isFriendOnly", String.valueOf(params.get(0)));
        RequestVo.Builder builder = new RequestVo.Builder("/setting/friend/only", listener);
        builder.buildParams(requestParams);
        builder.requestType(RequestType.POST);
        vo = builder.build();
    }
}
