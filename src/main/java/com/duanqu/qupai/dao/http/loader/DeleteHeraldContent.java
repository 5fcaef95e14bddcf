/*
 * Builds a POST to /live/remove for one live id and stores it in vo. The request is sent to the
 * LIVE base address instead of the builder's default one.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 删除一场直播
 */
public class DeleteHeraldContent extends HttpLoader {

    public DeleteHeraldContent(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        // The liveId is the first list element, passed without conversion to a string. An empty
        // list throws here.
        requestParams.put("liveId", params.get(0));
        RequestVo.Builder builder = new RequestVo.Builder("/live/remove", listener);
        builder.buildParams(requestParams)
                .requestType(RequestType.POST)
                .buildAddress(BaseAddress.LIVE);
        vo = builder.build();
    }
}
