package com.duanqu.qupai.android.camera;

/**
 * An opened camera, as focus callbacks name it.
 */
public interface CameraDevice {

    int getID();

    Object getNativeCamera();
}
