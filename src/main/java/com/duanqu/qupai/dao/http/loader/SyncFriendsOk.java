/*
 * Tells the server that contact matching has finished by posting the first list element,
 * unconverted, as "uids" to /friends/sync/ok; no parser is attached.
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
 * 通讯录匹配完成
 */
public class SyncFriendsOk extends HttpLoader {

    public SyncFriendsOk(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> parames) {
        RequestParams childPram = new RequestParams();
        childPram.put("uids",parames.get(0));
            // The local builder named vo shadows the inherited field, so the result must be
            // assigned through this.vo; the builder calls' return values are discarded and build
            // runs on the same builder.
            RequestVo.Builder vo = new RequestVo.Builder("/friends/sync/ok", listener);
            vo.requestType(RequestType.POST).buildParams(childPram);
            this.vo = vo.build();
    }
}
