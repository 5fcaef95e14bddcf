/*
 * Loads the top content of a topic with the same tid and cursor parameters as the latest list but
 * the /topic/content/top path, parsing into TopicModel. On failure it notifies the listener itself
 * before the base class handles the failure.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.bean.TopicModel;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.ObjectParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 专题top 列表拉取
 */
public class TopicRecommendLoader extends HttpLoader {

    public TopicRecommendLoader(TokenClient client) {
        super(client);
    }

    /**
     * The listener gets onLoadError with the status code and null content first, then
     * super.onLoadFailed runs with the original error and content.
     */
    @Override
    protected void onLoadFailed(int statusCode, Throwable error, String content) {
        this.vo.listener.onLoadError(statusCode, null,operation);
        super.onLoadFailed(statusCode, error, content);
    }

    /**
     * Adds nothing to the base success handling.
     */
    @Override
    protected void onLoadSuccess(int code, String content) {

        super.onLoadSuccess(code, content);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener,List<Object> parames) {
        RequestParams childParams = new RequestParams();
        childParams.put("tid",String.valueOf(parames.get(0)));
        childParams.put("cursor",String.valueOf(parames.get(1)));
        RequestVo.Builder builder = new RequestVo.Builder("/topic/content/top", listener);
        vo= builder.buildParams(childParams).buildParser(new ObjectParser<>(TopicModel.class)).build();
    }

}
