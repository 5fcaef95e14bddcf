/*
 * Requests the follow and fan counts with a GET to /friend/follow/nums, parsed by
 * FollowFansNumParser. The request carries no parameters.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.FollowFansNumParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * 获取关注人和粉丝数量
 */
public class FollowFansNumLoader extends HttpLoader {

    public FollowFansNumLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        // Each setter returns the builder, so the type, the parser and build() chain into a single
        // assignment to vo.
        RequestVo.Builder builder = new RequestVo.Builder("/friend/follow/nums", listener);
        vo = builder.requestType(RequestType.GET)
                .buildParser(new FollowFansNumParser())
                .build();
    }
}
