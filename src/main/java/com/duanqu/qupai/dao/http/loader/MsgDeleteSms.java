/*
 * Deletes a whole private-message dialog with one user by sending that user's id in a POST to
 * /message/dialog/delete. No response parser is attached.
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
 * Description: 删除私信
 */
public class MsgDeleteSms extends HttpLoader {
    public MsgDeleteSms(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        vo = new RequestVo.Builder("/message/dialog/delete", listener).
                requestType(RequestType.POST)
                .buildParams(fillParams(req))
                .build();
    }

    /**
     * Only req[0] is read, and it is sent as uid. Any extra entries are ignored, and an empty list
     * throws IndexOutOfBoundsException.
     */
    private RequestParams fillParams(List<Object> req) {
        RequestParams params = new RequestParams();
        params.put("uid", "" + req.get(0));
        return params;
    }
}
