/*
 * Snapshot of a live room's connection state: MQTT and RTMP status, anchor status, a time and a
 * status code. The CONNECT_ constants run from 0 to 4. ANCHOR_BACK, ANCHOR_FRONT and PING_MESSAGE
 * are separate codes 1, 2 and 5, and two of them share values with CONNECT_START and
 * CONNECT_SUCCESS. A stored number therefore only has meaning together with the field it sits in.
 */
package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 *  直播链接状态
 */
public class LiveConnectionStatusForm implements Serializable {

    /**
     * 直播间网络错误未知状态
     */
    public static final int CONNECT_UNKNOWN = 0;

    /**
     * 直播间网络开始连接
     */
    public static final int CONNECT_START = 1;

    /**
     * 直播间网络连接成功
     */
    public static final int CONNECT_SUCCESS = 2;

    /**
     * 直播间网络连接失败(重连阶段)
     */
    public static final int CONNECT_FAILED = 3;

    /**
     * 直播间网络连接断开(重连次数耗完)
     */
    public static final int CONNECT_INTERRUPT = 4;

    /**
     * 主播后台
     */
    public static final int ANCHOR_BACK = 0x00000001;

    /**
     * 主播前台
     */
    public static final int ANCHOR_FRONT = 0x00000002;

    /**
     * pingMessage
     */
    public static final int PING_MESSAGE = 0x00000005;

    /**
     * MQTT连接状态
     */
    private int mqttStatus;

    /**
     * RTMP连接状态
     */
    private int rtmpStatus;

    /**
     * 主播状态
     */
    private int anchorStatus;

    /**
     * 发生时间
     */
    private long time;

    /**
     * 状态码
     */
    private int statusCode;

    public int getMqttStatus() {
        return mqttStatus;
    }

    public void setMqttStatus(int mqttStatus) {
        this.mqttStatus = mqttStatus;
    }

    public int getRtmpStatus() {
        return rtmpStatus;
    }

    public void setRtmpStatus(int rtmpStatus) {
        this.rtmpStatus = rtmpStatus;
    }

    public int getAnchorStatus() {
        return anchorStatus;
    }

    public void setAnchorStatus(int anchorStatus) {
        this.anchorStatus = anchorStatus;
    }

    public long getTime() {
        return time;
    }

    /**
     * time is a long stored as given; nothing here sets or converts it.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * statusCode is not checked against the constants above, so any int is kept.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
