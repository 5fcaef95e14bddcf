package com.duanqu.qupai.android.camera;

/**
 * One request to a running capture session: a flash mode to set or a picture to take. The result
 * reaches the listener on the thread that created the camera client: 1 done, 0 refused or failed.
 */
public class CaptureRequest {

    public interface OnCaptureRequestResultListener {
        void onCaptureResult(int result);
    }

    /** The capture session that carries the request out. */
    public Object target;

    public String flashMode;
    public String picturePath;
    public Boolean flashlight;

    public OnCaptureRequestResultListener listener;
}
