package com.duanqu.qupai.dao.bean.mqtt;

/**
 * Data of an anchor state message (type 6): whether the anchor is on.
 */
public class MqttLiveDaemonForm {

    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
