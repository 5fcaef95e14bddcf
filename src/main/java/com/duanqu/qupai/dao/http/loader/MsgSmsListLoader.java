/*
 * Loads the private-message list for one user by sending req[0] as uid to /message/list, and
 * MsgSmsListParser reads the reply.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.MsgSmsListParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * <p/>
 * Description:私信列表
 */
public class MsgSmsListLoader extends HttpLoader {
    public MsgSmsListLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        vo = new RequestVo.Builder("/message/list", listener).buildParams(fillParams(req)).buildParser(new MsgSmsListParser()).build();
    }

    /**
     * Only the first req entry is used, turned into text by concatenation. An empty list throws
     * IndexOutOfBoundsException.
     */
    private RequestParams fillParams(List<Object> req) {
        RequestParams params = new RequestParams();
        params.put("uid", "" + req.get(0));
        return params;
    }
}
