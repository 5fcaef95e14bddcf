/*
 * Holds the live room debug values that stay fixed for a session: descriptive strings about the
 * device and network, three Size values for the camera, the pushed stream and the played stream,
 * and numeric identifiers and settings. All fields are filled through setters and read back
 * unchanged. Nothing is derived or validated here. The Size and String fields stay null until they
 * are set.
 */
package com.duanqu.qupai.bean;

import com.duanqu.qupai.android.camera.Size;

import java.io.Serializable;

/**
 * 直播间调试固定参数
 */
public class LiveDebugStableForm implements Serializable {
    /**
     * 手机型号
     */
    private String mobileModel;

    /**
     * 系统版本
     */
    private String systemVersion;

    /**
     * 运营商
     */
    private String operator;

    /**
     * 网络类型
     */
    private String networkType;

    /**
     * 摄像头分辨率
     */
    private Size cameraResolution;

    /**
     * 推流分辨率
     */
    private Size  pushResolution;

    /**
     * 播放分辨率
     */
    private Size playResolution;

    /**
     * 码率
     */
    private int bitRate;

    /**
     * 直播Id
     */
    private long liveId;

    /**
     * 角色
     */
    private int role;

    /**
     * 开始直播的时间
     */
    private long startTime;

    /**
     * 用户Id
     */
    private long uid;

    public Size getCameraResolution() {
        return cameraResolution;
    }

    public void setCameraResolution(Size cameraResolution) {
        this.cameraResolution = cameraResolution;
    }

    public Size getPushResolution() {
        return pushResolution;
    }

    public void setPushResolution(Size pushResolution) {
        this.pushResolution = pushResolution;
    }

    public Size getPlayResolution() {
        return playResolution;
    }

    public void setPlayResolution(Size playResolution) {
        this.playResolution = playResolution;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getOperator() {
        return operator;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    /**
     * bitRate is an int stored as given, with no unit conversion.
     */
    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * liveId is a long and defaults to 0 until set.
     */
    public long getLiveId() {
        return liveId;
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    /**
     * role is a plain int and no constants for it are defined here, so its meaning comes from the
     * code that fills it.
     */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * startTime is stored without conversion, so its unit is whatever the caller supplies.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * uid is a long and, like the other numeric fields, defaults to 0.
     */
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
