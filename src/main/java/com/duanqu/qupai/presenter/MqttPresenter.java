/*
 * Declares the MQTT client lifecycle: connect with a connection form, subscribe and unsubscribe
 * topics, reconnect and disconnect.
 */
package com.duanqu.qupai.presenter;

import android.content.Context;

import com.duanqu.qupai.bean.MqttConnectionForm;

public interface MqttPresenter {

    void mqttConnect(Context context, MqttConnectionForm mqttParam);

    void mqttSubscribe(String condition, int qos);

    void mqttUnSubscribe(String topicId);

    void mqttReconnect();

    void mqttDisconnect();
}
