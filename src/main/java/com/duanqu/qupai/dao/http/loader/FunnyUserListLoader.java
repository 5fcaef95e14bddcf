/*
 * Sets up a GET request to /funny/list with one parameter v taken from the first element, parsed
 * by FunnyUserListParser. The parameters are built inline in init, and the resulting RequestVo is
 * stored in the inherited vo field.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.FunnyUserListParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 人气用户列表
 */
public class FunnyUserListLoader extends HttpLoader {

    public FunnyUserListLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        RequestParams params = new RequestParams();
        // The first entry is passed as is rather than concatenated into a string. An empty list
        // throws IndexOutOfBoundsException before any request is built.
        params.put("v", elements.get(0));
        vo = new RequestVo.Builder("/funny/list", listennr).
                requestType(RequestType.GET).
                buildParams(params).
                buildParser(new FunnyUserListParser()).
                build();
    }
}
