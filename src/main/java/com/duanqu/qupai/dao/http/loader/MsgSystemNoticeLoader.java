/*
 * Fetches system notices with a GET to /system/notice, and MsgSysNoticeParser reads the result. No
 * parameters are added, and req is unused.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.MsgSysNoticeParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * <p/>
 * Description: 系统消息
 * /system/notice
 */
public class MsgSystemNoticeLoader extends HttpLoader {


    public MsgSystemNoticeLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {

        // Only the listener is handed to the builder. The progress argument plays no part in this
        // request.
        vo = new RequestVo.Builder("/system/notice", listener).
                requestType(RequestType.GET).
                buildParser(new MsgSysNoticeParser()).build();
    }
}
