/*
 * Deletes one dynamic message by sending a POST to /message/dynamic/delete. The message is
 * identified by four values that fillParams turns from the positional req list into form fields.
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
 * Description: 删除动态消息
 */
public class MsgDeleteDyn extends HttpLoader {


    public MsgDeleteDyn(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        vo = new RequestVo.Builder("/message/dynamic/delete", listener).
                requestType(RequestType.POST)
                .buildParams(fillParams(req))
                .build();
    }

    /**
     * req must hold at least four entries in this order: actionUid, actionType, objId and
     * likeType. Each one becomes text by concatenation, so a null entry is sent as the string
     * "null". A list with fewer than four entries throws IndexOutOfBoundsException.
     */
    private RequestParams fillParams(List<Object> req) {
        RequestParams params = new RequestParams();
        params.put("actionUid", "" + req.get(0));
        params.put("actionType", "" + req.get(1));
        params.put("objId", "" + req.get(2));
        params.put("likeType", "" + req.get(3));
        return params;
    }
}
