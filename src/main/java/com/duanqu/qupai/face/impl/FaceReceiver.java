/*
 * Callback contract that receives one batch of camera-detected faces per call.
 */
package com.duanqu.qupai.face.impl;

import android.hardware.Camera;

/**
 * 人脸数据接收
 */
public interface FaceReceiver {
    void write(Camera.Face[] data);
}
