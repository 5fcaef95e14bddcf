/*
 * Loads the dynamic-message list from /message/dynamic with no parameters, and MsgDynParser reads
 * the reply. The failure callback is overridden so that the caller's listener hears about errors.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.MsgDynParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * <p/>
 * Description: 动态消息列表
 */
public class MsgDynLoader extends HttpLoader {

    public MsgDynLoader(TokenClient tc) {
        super(tc);
    }

    /**
     * The listener's onLoadError is called with the status code and the inherited operation before
     * the base failure handling runs. The Throwable and the content are not passed to the
     * listener.
     */
    @Override
    protected void onLoadFailed(int statusCode, Throwable error, String content) {
        vo.listener.onLoadError(statusCode,null,operation);
        super.onLoadFailed(statusCode, error, content);
    }

    /**
     * This override only delegates, so success handling stays with the base class.
     */
    @Override
    protected void onLoadSuccess(int code, String content) {
        super.onLoadSuccess(code, content);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        vo = new RequestVo.Builder("/message/dynamic", listener).buildParser(new MsgDynParser()).build();
    }
}
