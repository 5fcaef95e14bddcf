/*
 * Sets up a request to /live/join at the LIVE base address, sending the first element as liveId
 * and parsing the reply with NewLiveParser. The RequestVo is stored in the inherited vo field.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.NewLiveParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 加入直播 访问接口
 */
public class JoinLiveLoader extends HttpLoader {

    private final static String LIVE_ID = "liveId";

    public JoinLiveLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        RequestParams params = new RequestParams();

        // The entry is put unconverted. An empty list throws IndexOutOfBoundsException.
        params.put(LIVE_ID, elements.get(0));

        // No requestType is set, so the builder's default method applies. buildAddress switches
        // from the default base to BaseAddress.LIVE.
        vo = new RequestVo.Builder("/live/join", listennr).buildAddress(BaseAddress.LIVE)
                .buildParams(params).buildParser(new NewLiveParser()).build();
    }
}
