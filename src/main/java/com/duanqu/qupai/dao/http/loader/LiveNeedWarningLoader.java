/*
 * Asks the server whether a warning is needed for live streaming, using a request to
 * /live/need/warning on the LIVE base address. init sends no parameters and ignores its progress
 * and req arguments. It only stores the built RequestVo in the inherited vo field.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * <p/>
 * Description: 客户端主动向服务端校验是否需要警告
 */
public class LiveNeedWarningLoader extends HttpLoader {

    public LiveNeedWarningLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        // The listener given to init is passed into the builder. No parser is attached to this
        // request.
        vo = new RequestVo.Builder("/live/need/warning", listener).buildAddress(BaseAddress.LIVE).build();

    }
}
