package com.duanqu.qupai.dao.bean.mqtt;

/**
 * Data of a like message (type 1).
 */
public class MqttLikeForm {

    private MqttUserForm sender;

    public MqttUserForm getSender() {
        return sender;
    }

    public void setSender(MqttUserForm sender) {
        this.sender = sender;
    }
}
