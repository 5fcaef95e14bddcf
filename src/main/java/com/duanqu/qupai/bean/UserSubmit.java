package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 * Sign-in or sign-up data of a third-party account sent to the server.
 */
public class UserSubmit implements Serializable {

    private int openType;
    private String openUid;
    private String openNickName;
    private String nickName;
    private String accessToken;
    private String refreshToken;
    private String expiresDate;
    private int expiresTime;
    private String avatarUrl;
    private int platform;
    private String deviceToken;

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getOpenUid() {
        return openUid;
    }

    public void setOpenUid(String openUid) {
        this.openUid = openUid;
    }

    public String getOpenNickName() {
        return openNickName;
    }

    public void setOpenNickName(String openNickName) {
        this.openNickName = openNickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(String expiresDate) {
        this.expiresDate = expiresDate;
    }

    public int getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(int expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Drops everything the last sign-in left behind.
     */
    public void clean() {
        openType = 0;
        openUid = null;
        openNickName = null;
        nickName = null;
        accessToken = null;
        refreshToken = null;
        expiresDate = null;
        expiresTime = 0;
        avatarUrl = null;
        platform = 0;
        deviceToken = null;
    }
}
