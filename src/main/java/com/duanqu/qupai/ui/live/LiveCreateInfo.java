/*
 * Holds the values chosen when creating a live: a title, a location text with coordinates, a cover
 * image file, an int secret value and four share toggles. It is a plain Serializable bean with one
 * getter and setter per field and no checks on any value.
 */
package com.duanqu.qupai.ui.live;

import java.io.File;
import java.io.Serializable;

/**
 * 直播创建信息
 */
public class LiveCreateInfo implements Serializable{

    /**
     * Fixed, so serialized instances stay readable while the field set remains compatible.
     */
    private static final long serialVersionUID = 5424371684997069853L;
    private String mTitle;
    private String mLocation;
    /**
     * Coordinates are floats. Near 116 degrees a float step is about 7.6e-6 degrees, which is
     * under a metre.
     */
    private float mLatitude;
    private float mLongitude;
    /**
     * Serialization stores only the File reference, not the image bytes.
     */
    private File mCoverFile;
    private int mSecret;
    /**
     * The four share toggles are false in a new instance until set.
     */
    private boolean groupState;//分享群组
    private boolean wechatState;//分享微信
    private boolean weiboState;//分享微博
    private boolean qzoneState;//分享QQ空间

    public File getmCoverFile() {
        return mCoverFile;
    }

    public void setmCoverFile(File mCoverFile) {
        this.mCoverFile = mCoverFile;
    }

    public float getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(float mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public float getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(float mLongitude) {
        this.mLongitude = mLongitude;
    }

    public int getmSecret() {
        return mSecret;
    }

    public void setmSecret(int mSecret) {
        this.mSecret = mSecret;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public boolean isGroupState() {
        return groupState;
    }

    public void setGroupState(boolean groupState) {
        this.groupState = groupState;
    }

    public boolean isQzoneState() {
        return qzoneState;
    }

    public void setQzoneState(boolean qzoneState) {
        this.qzoneState = qzoneState;
    }

    public boolean isWechatState() {
        return wechatState;
    }

    public void setWechatState(boolean wechatState) {
        this.wechatState = wechatState;
    }

    public boolean isWeiboState() {
        return weiboState;
    }

    public void setWeiboState(boolean weiboState) {
        this.weiboState = weiboState;
    }
}
