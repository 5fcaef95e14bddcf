/*
 * Routes incoming MQTT messages to actions keyed by message type. A lazily created singleton keeps
 * a SparseArray from int type to MqttMessageAction. handleMessage decodes the payload as UTF-8
 * JSON into an MqttResponse, looks up the action for its type, and lets that action check the
 * topic and handle the data. It returns false when nothing could be parsed or no action is
 * registered for the type.
 */
package com.duanqu.qupai.dao.mqtt;

import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.dao.bean.mqtt.MqttResponse;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttMsgHandler {
    private static final String TAG = MqttMsgHandler.class.getName();
    private static MqttMsgHandler mInstance = null;
    private SparseArray<MqttMessageAction> mActionList = new SparseArray<>();

    public static MqttMsgHandler getInstance() {
        if (mInstance == null) {
            mInstance = new MqttMsgHandler();
        }
        return mInstance;
    }

    public void registerMsgAction(int msgType, MqttMessageAction msgAction) {
        // Each type holds one action, so registering a type again replaces the earlier action.
        mActionList.put(msgType, msgAction);
    }

    public void unregisterMsgAction(int msgType) {
        mActionList.remove(msgType);
    }

    public boolean handleMessage(MqttMessage mqttMessage, String topicId) {
        MqttResponse mqttResponse = parseMessage(mqttMessage);
        Log.d(TAG, "=======收到 mqtt消息， 消息内容：" + mqttResponse + "=========");
        if (mqttResponse == null) {
            return false;
        }
        int msgType = mqttResponse.getType();
        // The key comes from the message body and not from the topic; the topic is checked later
        // by the action.
        MqttMessageAction action = mActionList.get(msgType);
        if (action != null) {
            return action.doAction(mqttResponse, topicId);
        }
        return false;
    }

    /**
     * Gives null for a null message or a null payload. Malformed JSON makes fastjson throw, which
     * is not caught here and propagates out of handleMessage.
     */
    MqttResponse parseMessage(MqttMessage mqttMessage) {
        MqttResponse mqttResponse = null;
        if (mqttMessage != null && mqttMessage.getPayload() != null) {
            try {
                String messContent = new String(mqttMessage.getPayload(), "UTF-8");
                mqttResponse = JSON.parseObject(messContent, MqttResponse.class);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return mqttResponse;
    }
}
