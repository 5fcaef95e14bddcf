/*
 * Fetches the topics offered when publishing, from /topic/recommend with no parameters, parsing
 * them with TopicRecommendParser.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.TopicRecommendParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * 专题发布获取话题
 */
public class TopicReleaseLoader extends HttpLoader {


    public TopicReleaseLoader(TokenClient client) {
        super(client);
    }

    /**
     * Same failure path as the top-list loader: the listener first, with null content, then the
     * base class.
     */
    @Override
    protected void onLoadFailed(int statusCode, Throwable error, String content) {
        this.vo.listener.onLoadError(statusCode, null,operation);
        super.onLoadFailed(statusCode, error, content);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onLoadSuccess(int code, String content) {

        super.onLoadSuccess(code, content);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener,List<Object> parames) {
        // The params list is ignored, so callers may pass an empty one.
        vo =    new RequestVo.Builder("/topic/recommend", listener).buildParser(new TopicRecommendParser()).build();
    }
}
