/*
 * Sets up a POST to /live/daemon at the LIVE base address with liveId and active parameters taken
 * from the first two elements. No parser is attached, and the RequestVo is stored in the inherited
 * vo field.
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
 * 直播状态
 */
public class LiveDaemonLoader extends HttpLoader {

    public LiveDaemonLoader(TokenClient tc) {
        super(tc);
    }


    private final static String LIVE_ID = "liveId";

    private final static String ACTIVE = "active";

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        RequestParams params = new RequestParams();

        // Both entries are put unconverted. A list with fewer than two entries throws
        // IndexOutOfBoundsException.
        params.put(LIVE_ID, elements.get(0));

        params.put(ACTIVE, elements.get(1));

        vo = new RequestVo.Builder("/live/daemon", listennr).requestType(RequestType.POST).buildAddress(BaseAddress.LIVE).
                buildParams(params)
                .build();
    }
}
