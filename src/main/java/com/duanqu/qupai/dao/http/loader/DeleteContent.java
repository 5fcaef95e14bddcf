/*
 * Builds a POST to /content/delete that names one work by its cid, and stores the request in the
 * inherited vo field.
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
 * 删除一个作品
 */
public class DeleteContent extends HttpLoader {

    public DeleteContent(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        // Only the first list element is read. An empty list makes get(0) throw before any request
        // is built.
        requestParams.put("cid", params.get(0));
        RequestVo.Builder builder = new RequestVo.Builder("/content/delete", listener);
        // The chain sets only the params and POST, so every other option keeps the builder's
        // default.
        builder.buildParams(requestParams).requestType(RequestType.POST);
        vo = builder.build();
    }
}
