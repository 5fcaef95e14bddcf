/*
 * Holds the settings for a live session. The display size comes from the constructor, replacing
 * the 720x720 field defaults. Bit rate (default 1000000) and I-frame interval (default 1) can be
 * changed by setters. Camera facing is fixed to the back camera and maximum zoom to 3.
 */
package com.duanqu.qupai.engine.session;

import android.hardware.Camera;

public class LiveSessionCreateInfo {

    private int mDisplayWidth = 720;
    private int mDisplayHeight = 720;

    private int mBitRate = 1000000;
    private int mIframeInterval = 1;

    private final int mCameraFacing;
    private final float mMaxZoomLevel;

    public LiveSessionCreateInfo(int displayWidth, int displayHeight)
    {
        mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        mMaxZoomLevel = 3.f;
        mDisplayWidth = displayWidth;
        mDisplayHeight = displayHeight;
    }

	public int getDisplayWidth() {
		return mDisplayWidth;
	}

	public int getDisplayHeight() {
		return mDisplayHeight;
	}

    public int getCameraFacing(){
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }
    public float getCameraZoomLevelMax(){
        return 3.f;
    }

    public int getBitRate()
    {
        return mBitRate;
    }

    /**
     * Returns this so calls can chain, while setIframeInterval returns nothing.
     */
    public LiveSessionCreateInfo setBitRate(int bitRate)
    {
        this.mBitRate = bitRate;
        return this;
    }

    public int getIframeInterval() {
        return mIframeInterval;
    }

    public void setIframeInterval(int iframe_interval) {
        this.mIframeInterval = iframe_interval;
    }
}
