/*
 * Sets up a POST to /live/want at the LIVE base address with a single liveId parameter from the
 * first element and no parser. The RequestVo is stored in the inherited vo field.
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

public class LiveLikeLoader extends HttpLoader {

    public LiveLikeLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        RequestParams params = new RequestParams();
        // liveId

        params.put("liveId", elements.get(0) + "");

        vo = new RequestVo.Builder("/live/want", listennr).
                buildAddress(BaseAddress.LIVE).
                requestType(RequestType.POST)
                .buildAddress(BaseAddress.LIVE).
                buildParams(params).
                build();
    }
}
