/*
 * Follows one user with a POST to /user/follow that carries a uid parameter built by fillParams.
 * The request is stored in vo.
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
 * 关注一个人
 */
public class FunnyFollowLoader extends HttpLoader {

    public FunnyFollowLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listenner, ProgressListener progressListener, List<Object> params) {
        vo = new RequestVo.Builder("/user/follow", listenner)
                .buildParams(fillParams(params))
                .requestType(RequestType.POST)
                .build();
    }

    private RequestParams fillParams(List<Object> params) {
        RequestParams p = new RequestParams();
        // Joining with "" turns the first list element into a string, so 8 becomes "8". An empty
        // list makes get(0) throw.
        p.put("uid", "" + params.get(0));
        return p;
    }

    /**
     * Adds nothing beyond the base class, so every reply code takes the default success path.
     */
    @Override
    protected void onLoadSuccess(int code, String content) {
        super.onLoadSuccess(code, content);
    }
}
