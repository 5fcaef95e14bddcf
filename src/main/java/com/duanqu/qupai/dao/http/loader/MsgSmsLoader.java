/*
 * Loads the detailed messages of one private dialog from /message/relation/dialog, and
 * MsgSmsParser reads the reply. Both callbacks are overridden, so the listener hears about
 * transport failures and also about any success callback whose code is not 200.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.MsgSmsParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * <p/>
 * Description:私信明细列表
 */
public class MsgSmsLoader extends HttpLoader {

    public MsgSmsLoader(TokenClient tc) {
        super(tc);
    }

    /**
     * The listener is told first, with a null payload and the inherited operation, and then the
     * base failure handling runs.
     */
    @Override
    protected void onLoadFailed(int statusCode, Throwable error, String content) {
        vo.listener.onLoadError(statusCode,null,operation);
        super.onLoadFailed(statusCode, error, content);
    }

    /**
     * Only code 200 reaches the base success handling and parsing. Any other code, such as 500, is
     * reported through onLoadError with a null payload instead.
     */
    @Override
    protected void onLoadSuccess(int code, String content) {
        if(code==200){
            super.onLoadSuccess(code, content);
        }else{
            vo.listener.onLoadError(code,null,operation);
        }
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        vo = new RequestVo.Builder("/message/relation/dialog", listener).
                buildParser(new MsgSmsParser()).build();
    }

}
