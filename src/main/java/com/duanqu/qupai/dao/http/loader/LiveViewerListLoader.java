/*
 * Fetches the viewer list of a live stream from /live/viewers on the LIVE base address, and
 * LiveViewersParser reads the reply. The live id and an online filter are taken by position from
 * req.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.LiveViewersParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * <p/>
 * Description: 查看直播观看人列表
 */
public class LiveViewerListLoader extends HttpLoader {
    //直播ID
    private static final String LIVE_ID = "liveId";

    //是否在线 0：所有 1：在线
    private static final String ONLINE = "online";

    //观众类型 所有
    public static final int ALL_VIEWER = 0;

    //观众类型 在线
    public static final int ONLINE_VIEWER = 1;

    public LiveViewerListLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        RequestParams params = new RequestParams();
        // req[0] is the live id and req[1] is the online filter. The filter is ALL_VIEWER (0) for
        // every viewer or ONLINE_VIEWER (1) for online viewers only. Both values are passed as
        // objects, so an Integer 1 goes out as 1. A list shorter than two throws
        // IndexOutOfBoundsException.
        params.put(LIVE_ID, req.get(0));
        params.put(ONLINE, req.get(1));
        vo = new RequestVo.Builder("/live/viewers", listener).buildParams(params).buildAddress(BaseAddress.LIVE)
                .buildParser(new LiveViewersParser()).build();
    }
}
