/*
 * Requests contact-book friend matches from /friends/sync/new with no parameters, parsing the
 * reply through SyncFriendsParser.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.SyncFriendsParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * 同步通讯录好友
 */
public class SyncFriends extends HttpLoader {

    public SyncFriends(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> parames) {
        // The local builder shadows the vo field, so this.vo is needed to store the built
        // RequestVo; the return value of buildParser is ignored and build is called on the same
        // builder.
        RequestVo.Builder vo = new RequestVo.Builder("/friends/sync/new", listener);
        vo.buildParser(new SyncFriendsParser());
        this.vo = vo.build();
    }
}
