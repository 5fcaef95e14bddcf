/*
 * Builds a request to /live/quit on the LIVE base address, carrying the live id from params[0]
 * under the key LIVE_ID.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 退出直播
 *
 *
 */
public class QuitLiveLoader extends HttpLoader {
    public static final String LIVE_ID ="liveId";

    public QuitLiveLoader(TokenClient mTokenClient) {
        super(mTokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        // The id is put as an object without conversion. No request type or parser is set, so both
        // are left to the builder.
        requestParams.put(LIVE_ID,params.get(0));
        vo = new RequestVo.Builder("/live/quit", listener)
                .buildParams(requestParams).buildAddress(BaseAddress.LIVE).build();
    }
}
