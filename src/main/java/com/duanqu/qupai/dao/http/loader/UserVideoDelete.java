/*
 * Builds a POST to /user/video/delete with no parameters and no parser; neither args nor the
 * progress listener is read.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

public class UserVideoDelete  extends HttpLoader {

    public UserVideoDelete(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> args) {
        vo = new RequestVo.Builder("/user/video/delete",listener).requestType(RequestType.POST).build();
    }
}
