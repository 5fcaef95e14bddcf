/*
 * Builds the POST to /setting/black that adds a user to, or removes one from, the blacklist; init
 * hands field filling to fillParams and stores the built request in vo.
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
 *  设置 加入黑名单 取消黑名单
 */
public class SettingBlack extends HttpLoader{

    public SettingBlack(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestVo.Builder builder = new RequestVo.Builder("/setting/black", listener);
        vo = builder.requestType(RequestType.POST).buildParams(fillParams(params)).build();
    }

    /**
     * Expects two elements, the user id at index 0 and the blacklist flag at index 1;
     * concatenation with "" turns a Boolean true into "true" and a Long 42 into "42".
     */
    private RequestParams fillParams(List<Object> params) {
        RequestParams childParam = new RequestParams();
        childParam.put("uid", params.get(0)+"");
        childParam.put("isBlack",params.get(1)+"");
        return childParam;
    }
}
