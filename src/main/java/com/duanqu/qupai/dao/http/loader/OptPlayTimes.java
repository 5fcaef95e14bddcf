/*
 * Posts a single cid, the first element of params as a string, to /opt/play. No parser is attached
 * and no response codes are handled here.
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
 * 视频播放次数
 */
public class OptPlayTimes extends HttpLoader {

    public OptPlayTimes(TokenClient mTokenClient) {
        super(mTokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {

        RequestParams mRequestParams = new RequestParams();
        // params must have at least one element. A Long 123 is sent as "123" and a null as "null".
        mRequestParams.put("cid", String.valueOf(params.get(0)));

        RequestVo.Builder mBuilder = new RequestVo.Builder("/opt/play", listener);
        mBuilder.requestType(RequestType.POST).buildParams(mRequestParams);
        vo = mBuilder.build();

    }
}
