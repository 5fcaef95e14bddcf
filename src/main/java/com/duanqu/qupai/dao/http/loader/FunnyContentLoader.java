/*
 * Loads the funny page content from /funny/contents, parsed by SubstanceListParser. Failures are
 * reported to the listener as well as passed to the base failure handling.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.SubstanceListParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * 获取有趣页的内容
 */
public class FunnyContentLoader extends HttpLoader {
    public FunnyContentLoader(TokenClient tokenClient) {
        super(tokenClient);
    }


    @Override
    protected void onLoadFailed(int statusCode, Throwable error, String content) {
        // The listener gets the HTTP status code with null data before the base class handles the
        // failure. vo must already be set by init.
        vo.listener.onLoadError(statusCode, null, operation);
        super.onLoadFailed(statusCode, error, content);
    }

    /**
     * Only delegates to the base class and adds no handling of reply codes.
     */
    @Override
    protected void onLoadSuccess(int code, String content) {
        super.onLoadSuccess(code, content);
    }

    @Override
    public void init(LoadListenner listenner, ProgressListener progressListener, List<Object> params) {
        vo = new RequestVo.Builder("/funny/contents", listenner)
                .buildParser(new SubstanceListParser())
                .build();
    }
}
