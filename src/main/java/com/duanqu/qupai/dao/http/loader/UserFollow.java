/*
 * Builds a follow request to URLHelper.USER_FOLLOW whose only field, uid, is the first element of
 * params turned into text.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.URLHelper;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UserFollow extends HttpLoader {
    public UserFollow(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        vo = new RequestVo.Builder(URLHelper.USER_FOLLOW, listener).buildParams(fillParams(params)).build();
    }

    private RequestParams fillParams(List<Object> params) {
        RequestParams rps = new RequestParams();
        // A number 42 becomes "42" here; an empty list throws IndexOutOfBoundsException out of
        // init and leaves vo unassigned.
        rps.put("uid", params.get(0) + "");
        return rps;
    }
}
