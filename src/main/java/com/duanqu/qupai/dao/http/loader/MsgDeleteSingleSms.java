/*
 * Deletes a single private message by sending the user id and the message id in a POST to
 * /message/single/delete. No response parser is attached.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * <p/>
 * Description:删除单条消息
 */
public class MsgDeleteSingleSms extends HttpLoader {

    public MsgDeleteSingleSms(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        vo = new RequestVo.Builder("/message/single/delete", listener).
                requestType(RequestType.POST)
                .buildParams(fillParams(req))
                .build();
    }

    /**
     * req[0] is the uid and req[1] is the msgId. Concatenation turns each into text, so a Long 7
     * becomes "7" and a null entry becomes "null". A list shorter than two throws
     * IndexOutOfBoundsException.
     */
    private RequestParams fillParams(List<Object> req) {
        RequestParams params = new RequestParams();
        params.put("uid", "" + req.get(0));
        params.put("msgId", "" + req.get(1));
        return params;
    }
}
