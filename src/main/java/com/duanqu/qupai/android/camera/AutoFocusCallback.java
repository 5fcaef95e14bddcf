package com.duanqu.qupai.android.camera;

/**
 * Focus results of a camera. CameraClient calls it on the thread that created the client.
 */
public interface AutoFocusCallback {

    void onAutoFocus(boolean success, CameraDevice camera);

    void onAutoFocusMoving(boolean start, CameraDevice camera);
}
