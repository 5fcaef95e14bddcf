/*
 * Builds the request for the new-friends list at /friends/new/list, and FriendsParser reads the
 * reply. No parameters are sent. The builder is set up in separate statements before build()
 * produces the RequestVo that is stored in vo.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.FriendsParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * <p/>
 * Description:新的朋友
 */
public class NewFriendsRequest extends HttpLoader {
    public NewFriendsRequest(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        RequestVo.Builder builder = new RequestVo.Builder("/friends/new/list", listener);
        builder.buildParser(new FriendsParser());
        vo = builder.build();
    }
}
