/*
 * Prepares the request for friends recommended in the search box: /search/recommend is sent with
 * no parameters and no explicit request type, so the builder's default applies, and the reply is
 * read by UserFriendsParser.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.UserFriendsParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * 获取搜索框推荐的好友列表
 */
public class SearchRecommendLoader extends HttpLoader {

    public SearchRecommendLoader(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestVo.Builder builder = new RequestVo.Builder("/search/recommend", listener);
        vo = builder.buildParser(new UserFriendsParser()).build();
    }
}
