/*
 * Wraps a Paho Android MQTT client for the live screens. mqttConnect builds the client through
 * MqttHelper, with a callback and a connect listener that tells the view once the connection is
 * made. The subscribe, unsubscribe and reconnect calls act on the client held in mMqttClient, and
 * the callback here does nothing with incoming messages. When the connection is lost with a cause,
 * the client is disconnected and, unless mqttDisconnect was called, replaced by the helper's
 * reconnect result. mqttConnect must run before mqttSubscribe or mqttUnSubscribe, whose
 * exceptions, including one from a null client, are only printed.
 */
package com.duanqu.qupai.presenter.impl;

import android.content.Context;
import android.util.Log;

import com.duanqu.qupai.bean.MqttConnectionForm;
import com.duanqu.qupai.dao.mqtt.MqttHelper;
import com.duanqu.qupai.presenter.MqttPresenter;
import com.duanqu.qupai.ui.live.MqttView;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttPresenterImpl implements MqttPresenter {
    private MqttView mView;
    private MqttHelper mqttHelper = new MqttHelper();
    private MqttAndroidClient mMqttClient;
    private String mTopic;
    private static final String TAG="Mqtt";
    /**
     * Set only by mqttDisconnect and never cleared, so after that call a lost connection is not
     * reconnected.
     */
    private boolean isDisconnect=false;

    public MqttPresenterImpl(MqttView mqttView) {
        mView = mqttView;
    }

    @Override
    public void mqttConnect(Context context, MqttConnectionForm connectionForm) {
        try {
            // If client creation throws, the exception is printed and mMqttClient keeps its
            // previous value.
            mMqttClient=mqttHelper.createMqttConnection(context,connectionForm, new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Log.d(TAG,"===== mqtt connection lost =====");
                    // A null cause is skipped. With a cause, the old client is disconnected first,
                    // and a failure there is printed without stopping the reconnect.
                    if(cause!=null){
                        try {
                            mMqttClient.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(!isDisconnect) {
                            Log.d(TAG,"===== pending reconnect mqtt , current Client is "+mMqttClient.toString()+"===");
                            mMqttClient = mqttHelper.reconnect();
                            Log.d(TAG,"===== has reconnected mqtt , current Client is "+mMqttClient.toString()+"===");
                        }
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }
            },null,connActionListener,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mqttSubscribe(String topic, int qos) {
        try {
            // The topic is recorded before subscribing, so it is kept even if subscribe throws.
            mTopic=topic;
            mMqttClient.subscribe(topic,qos,null,subActionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mqttDisconnect() {
        isDisconnect=true;
        mqttHelper.disconnect();
    }

    @Override
    public void mqttUnSubscribe(String topic) {
        try {
            mMqttClient.unsubscribe(topic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mqttReconnect() {
        // Does nothing before a client exists. Otherwise the helper disconnects and its reconnect
        // result replaces the client, and, unlike mqttDisconnect, isDisconnect is left unchanged.
        if(mMqttClient!=null){
            mqttHelper.disconnect();
            mMqttClient=mqttHelper.reconnect();
        }
    }

    IMqttActionListener connActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.d(TAG,"====Connect mqtt server success=====");
            // The view learns of the connection only here; a failed connect is just logged.
            mView.onConnectCreated();
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.d(TAG,"=======Connect mqtt server failed======");
        }
    };
    IMqttActionListener subActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {

            Log.d(TAG,"=====Subscribe mqtt server success======");
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            // A failure with a null exception logs nothing.
            if(exception!=null) {
                Log.d(TAG,"====Subscribe mqtt server failed, failed reason :" + exception.getMessage() + "========");
            }
        }
    };
}
