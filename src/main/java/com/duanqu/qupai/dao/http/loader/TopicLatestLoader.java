/*
 * Loads a page of the newest content in a topic: the topic id and cursor are sent to
 * /topic/content/latest with no explicit request type, and a generic ObjectParser reads the reply
 * as a TopicModel.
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
 * 专题最新列表
 */
public class TopicLatestLoader extends HttpLoader {

    public TopicLatestLoader(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener,List<Object> parames) {
        RequestParams childParams = new RequestParams();
        // String.valueOf turns each element into text, so a null becomes "null"; the list needs at
        // least two elements.
        childParams.put("tid",String.valueOf(parames.get(0)));
        childParams.put("cursor",String.valueOf(parames.get(1)));
        RequestVo.Builder builder = new RequestVo.Builder("/topic/content/latest", listener);
        vo= builder.buildParams(childParams).buildParser(new ObjectParser<>(TopicModel.class)).build();
    }
}
