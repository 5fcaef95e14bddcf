/*
 * Fetches the launch picture with a GET to /loading/pic, built with isNeedToken(false), and
 * LoadPicParser reads the reply. No parameters are sent, and req is ignored.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.LoadPicParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * <p/>
 * Description: 获取启动图
 * loading/pic
 */
public class LoadPicLoader extends HttpLoader {


    public LoadPicLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        // No base address is chosen here, unlike the live loaders, so whatever the builder uses
        // when none is given applies.
        vo = new RequestVo.Builder("/loading/pic", listener).buildParser(new LoadPicParser()).
                requestType(RequestType.GET).isNeedToken(false).build();
    }

    /**
     * This override only delegates, so success is handled exactly as the base class handles it.
     */
    @Override
    protected void onLoadSuccess(int code, String content) {
        super.onLoadSuccess(code, content);
    }
}
