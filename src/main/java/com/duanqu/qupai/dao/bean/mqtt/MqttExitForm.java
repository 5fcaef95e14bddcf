package com.duanqu.qupai.dao.bean.mqtt;

/**
 * Data of an exit message (type 4): who left.
 */
public class MqttExitForm {

    private long uid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
