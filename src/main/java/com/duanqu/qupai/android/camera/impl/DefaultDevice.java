package com.duanqu.qupai.android.camera.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duanqu.qupai.android.camera.Camera;
import com.duanqu.qupai.android.camera.CameraCharacteristics;
import com.duanqu.qupai.android.camera.Size;

import java.util.List;

/**
 * One camera device, opened and closed on the camera thread of its handler.
 */
public class DefaultDevice {

    public interface StateCallback {
        /** Called on the camera thread once the camera is open. */
        void onOpened(DefaultDevice device);

        /** Called on the camera thread when the camera could not be opened. */
        void onError(DefaultDevice device, Throwable tr);
    }

    private static final String TAG = "DefaultDevice";

    private final Handler _Handler;
    private final Camera.Connection _Connection;
    private final int _CameraID;
    private final int _CameraFacing;
    private final StateCallback _Callback;

    private volatile Camera _Camera;
    private volatile CameraCharacteristics _Characteristics;

    public DefaultDevice(Handler handler, Camera.Connection connection,
                         int camera_id, int camera_facing, StateCallback callback) {
        _Handler = handler;
        _Connection = connection;
        _CameraID = camera_id;
        _CameraFacing = camera_facing;
        _Callback = callback;
    }

    /**
     * A handler on the camera thread's looper that runs the queued device and session operations.
     */
    public static Handler createHandler(Looper looper) {
        return new Handler(looper, new DefaultCallback());
    }

    Handler getHandler() {
        return _Handler;
    }

    public Camera getCamera() {
        return _Camera;
    }

    public CameraCharacteristics getCharacteristics() {
        return _Characteristics;
    }

    public void open() {
        DefaultCallback.open(this);
    }

    public void close() {
        DefaultCallback.close(_Handler, this);
    }

    void doOpen() {
        final Camera camera;
        try {
            camera = _Connection.openCamera(_CameraID, _CameraFacing);
        } catch (Throwable tr) {
            Log.e(TAG, "failed to open camera " + _CameraID + " facing " + _CameraFacing, tr);
            _Callback.onError(this, tr);
            return;
        }

        final CameraCharacteristics info = new CameraCharacteristics(camera.getID(), camera.getInfo());
        final Object native_camera = camera.getNativeCamera();
        if (native_camera instanceof android.hardware.Camera) {
            try {
                List<android.hardware.Camera.Size> list =
                        ((android.hardware.Camera) native_camera).getParameters().getSupportedPreviewSizes();
                if (list != null) {
                    for (android.hardware.Camera.Size s : list) {
                        info.previewSizes.add(new Size(s.width, s.height));
                    }
                }
            } catch (Throwable tr) {
                Log.w(TAG, "no preview size list", tr);
            }
        }

        _Characteristics = info;
        _Camera = camera;
        _Callback.onOpened(this);
    }

    void doClose() {
        final Camera camera = _Camera;
        _Camera = null;
        if (camera != null) {
            camera.release();
        }
    }
}
