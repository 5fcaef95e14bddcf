package com.duanqu.qupai.dao.bean.mqtt;

/**
 * Data of a style message (type 5): the key of the live's new theme.
 */
public class MqttStyleForm {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
