/*
 * Fetches topic information by id, by name or by both: init adds each field only when it carries a
 * value and parses the reply into TopicInfo.
 */
package com.duanqu.qupai.dao.http.loader;

import android.text.TextUtils;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.bean.TopicInfo;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.ObjectParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 话题信息获取
 */
public class TopicUserInfo extends HttpLoader {

    public TopicUserInfo(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> parames) {
        RequestParams childParam = new RequestParams();
         // The cast requires a Long: a null element throws NullPointerException on unboxing and an
         // Integer throws ClassCastException. A tid of -1 means no id, so with (-1L, "abc") only
         // topic=abc is sent.
         long tid = (Long)parames.get(0);
        if(tid!=-1){
            childParam.put("tid",String.valueOf(tid));
        }
        String topic = (String)parames.get(1);
        if(!TextUtils.isEmpty(topic)){
            childParam.put("topic",topic);
        }
        RequestVo.Builder builder = new RequestVo.Builder("/topic/info", listener);
        vo = builder.buildParams(childParam).buildParser(new ObjectParser<>(TopicInfo.class)).build();
    }
}
