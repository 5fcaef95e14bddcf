package com.duanqu.qupai.dao.bean.mqtt;

/**
 * A message on a live's topic: its type (0 comment, 1 like, 2 join, 3 close, 4 exit, 5 style,
 * 6 anchor state), the type's data as JSON text, and the time it was sent.
 */
public class MqttResponse {

    private int type;
    private String data;
    private long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
