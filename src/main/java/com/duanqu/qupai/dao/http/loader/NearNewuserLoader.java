/*
 * Lists new users near a location with a GET to /near/user/new. It sends a longitude and a
 * latitude, and NearUserFormParser reads the reply.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.NearUserFormParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * <p/>
 * Description:附近新人列表
 */
public class NearNewuserLoader extends HttpLoader {
    public NearNewuserLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        RequestParams params = new RequestParams();
        // req[0] is the longitude and req[1] is the latitude, in that order. Each is sent as text,
        // so a Double 120.15 becomes "120.15". A list shorter than two throws
        // IndexOutOfBoundsException.
        params.put("longitude", "" + req.get(0));
        params.put("latitude", "" + req.get(1));
        vo = new RequestVo.Builder("/near/user/new", listener). buildParams(params).
                requestType(RequestType.GET).
                buildParser(new NearUserFormParser()).build();
    }
}
