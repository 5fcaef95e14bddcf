/*
 * Issues a GET with no parameters to "/clear/near/users/cache". No parser is attached and params
 * is ignored, so init accepts any list.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

public class ClearNearCacheLoader extends HttpLoader {

    public ClearNearCacheLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener,
                     ProgressListener progressListener, List<Object> params) {
        RequestVo.Builder builder = new RequestVo.Builder("/clear/near/users/cache",listener);
        builder.requestType(RequestType.GET);
        vo = builder.build();

    }

    @Override
    protected void onLoadSuccess(int statusCode, String response)
    {
        // Pure delegation: no status code is singled out, so removing this override would leave
        // behavior the same.
        super.onLoadSuccess(statusCode, response);
    }
}
