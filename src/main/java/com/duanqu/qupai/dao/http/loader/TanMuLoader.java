/*
 * Loads one page of danmaku comments for a piece of content: the content id and a paging cursor go
 * to /load/danmu and TanMuParser reads the reply.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.TanMuParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 *  加载弹幕 弹幕分页加载
 */
public class TanMuLoader extends HttpLoader {

    public TanMuLoader(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestParams childParam = new RequestParams();
        // Both values are concatenated with "", so a cursor of 0 is sent as "0" and a null as
        // "null"; the list must hold at least two entries.
        childParam.put("cid",params.get(0)+"");
        childParam.put("cursor",params.get(1)+"");
        RequestVo.Builder builder = new RequestVo.Builder("/load/danmu", listener);
        vo = builder.buildParams(childParam).buildParser(new TanMuParser()).build();
    }
}
