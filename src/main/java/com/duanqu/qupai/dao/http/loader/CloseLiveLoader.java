/*
 * Closes a live session by sending its id to "/live/close" on BaseAddress.LIVE, and parses the
 * reply with NewLiveParser. No request type is set and onLoadSuccess is not overridden, so the
 * builder's default method and the parent's status handling apply.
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

public class CloseLiveLoader extends HttpLoader
{
    /**
     * This public key names the form field that holds the value at index 0 of params, which is put
     * as given.
     */
    public static final String LIVE_ID = "liveId";

    public CloseLiveLoader(TokenClient tokenClient)
    {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params)
    {
        RequestParams requestParams = new RequestParams();
        requestParams.put(LIVE_ID, params.get(0));
        RequestVo.Builder builder = new RequestVo.Builder("/live/close", listener);
        builder.buildAddress(BaseAddress.LIVE);
        builder.buildParams(requestParams);
        builder.buildParser(new NewLiveParser());
        vo = builder.build();
    }
}
