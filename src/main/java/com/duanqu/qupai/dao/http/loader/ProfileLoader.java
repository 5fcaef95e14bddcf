/*
 * Builds a request for URLHelper.GET_ALL_FRIENDS with no parameters and a FriendsParser; init uses
 * only the listener and ignores params and progressListener.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.URLHelper;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.FriendsParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

public class ProfileLoader extends HttpLoader {
    public ProfileLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestVo.Builder builder = new RequestVo.Builder(URLHelper.GET_ALL_FRIENDS, listener);
        vo = builder.buildParser(new FriendsParser()).build();
    }
}
