/*
 * Polls /newmessage/notification/v3 for new-message notifications, and MsgParser reads the reply.
 * No parameters are sent, and the progress and req arguments are ignored.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.MsgParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * <p/>
 * Description: 新消息通知查询
 */
public class MsgLooper extends HttpLoader {

    public MsgLooper(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        RequestVo.Builder builder = new RequestVo.Builder("/newmessage/notification/v3", listener);
        vo = builder.buildParser(new MsgParser()).build();
    }
}
