/*
 * Sets up a request to /live/continue at the LIVE base address, parsed by LiveInterruptParser, and
 * stores it in the inherited vo field.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.LiveInterruptParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * 重新连接直播
 */
public class LiveContinueLoader extends HttpLoader {
    public LiveContinueLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        // No parameters or requestType are added, so elements is ignored and the builder's default
        // method applies.
        vo = new RequestVo.Builder("/live/continue", listennr).buildAddress(BaseAddress.LIVE)
                .buildParser(new LiveInterruptParser()).build();
    }
}
