/*
 * Sets up a POST to /live/like at the LIVE base address with liveId and likeType parameters and no
 * parser. The overridden init leaves vo as it is. The request is set up only through initRequest,
 * which takes typed arguments instead of a positional element list.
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

public class LikeLiveLoader extends HttpLoader {

    public LikeLiveLoader(TokenClient tc) {
        super(tc);
    }


    /**
     * Parameter names shared by initRequest.
     */
    private final static String LIVE_ID = "liveId";

    private final static String LIKE_TYPE = "likeType";

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {

    }

    /**
     * Both values go in as numbers, not concatenated strings, and progressListener is not read.
     * The built request replaces whatever vo held before.
     */
    public void initRequest(LoadListenner listennr, ProgressListener progressListener, long liveId,int likeType) {
        RequestParams params = new RequestParams();
        params.put(LIVE_ID, liveId);
        params.put(LIKE_TYPE, likeType);
        RequestVo.Builder builder = new RequestVo.Builder("/live/like", listennr);
        builder.buildAddress(BaseAddress.LIVE).buildParams(params).requestType(RequestType.POST);
        vo = builder.build();
    }
}
