/*
 * Base for the handler of one MQTT topic. doAction checks that the incoming topic equals the one
 * given at construction. It then parses the response's data string with fastjson into T, or into a
 * generic JSON object when no class was given, and passes it with the response time to
 * onReceiveMqttMessage, returning that result.
 */
package com.duanqu.qupai.dao.mqtt;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.dao.bean.mqtt.MqttResponse;

public abstract class MqttMessageAction<T> {
    private Class<T> clazz;
    private String mTopicId;

    public MqttMessageAction(String topicId, Class<T> clazz) {
        this.clazz = clazz;
        mTopicId = topicId;
    }

    /**
     * With no class, parseData yields a fastjson JSONObject, so T must be able to hold one or a
     * ClassCastException follows.
     */
    public MqttMessageAction(String topicId) {
        mTopicId = topicId;
    }

    public boolean doAction(MqttResponse mqttResponse, String topicId) {
        // 主题是注册的主题才调用子类的处理
        if (topicId != null && topicId.equals(mTopicId)) {
            String data = mqttResponse.getData();
            T t = parseData(clazz, data);
            return onReceiveMqttMessage(t, mqttResponse.getTime(), topicId);
        }
        // A null topic or a different topic gives false, and the subclass is never called.
        return false;
    }

    public abstract boolean onReceiveMqttMessage(T t, long time, String topicId);

    private <T> T parseData(Class<T> clazz, String data) {
        if (clazz != null) {
            return JSON.parseObject(data, clazz);
        } else {
            return (T)JSON.parseObject(data);
        }
    }
}
