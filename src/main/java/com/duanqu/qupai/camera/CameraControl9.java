/*
 * Opens and configures one Android camera at a time and keeps the settings to use on the next
 * open. acquireCamera reads the info for the current id, opens the camera and applies quirk-driven
 * and target preview settings. It then records the chosen preview size and display rotation, and
 * returns null on failure after releasing what it opened. The caller's callback is held only while
 * a camera is out: switchCamera advances the id and notifies it once, and releaseCamera clears it.
 */
package com.duanqu.qupai.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import com.duanqu.qupai.quirks.Quirk;
import com.duanqu.qupai.quirks.QuirksStorage;
import com.duanqu.qupai.utils.Assert;

public
class CameraControl9 {

    public
    interface Callback {

        void notifyCameraChanged(CameraControl9 ctrl);

    }

    private final Camera.CameraInfo _Info = new Camera.CameraInfo();

    private int _CurrentID = 0;

    /**
     * Used as both the width and the height bound when choosing a preview size.
     */
    private int _TargetPreviewSize = 640;

    private int _TargetPreviewFrameRate = 15;

    private boolean _FlashlightOn = false;

    private RecorderPreviewListener _Listener;

    private Context _Context;

    private Camera _Camera;

    private Callback _Callback;

    private int _PreviewDisplayRotation;

    private int _PreviewWidth;

    private int _PreviewHeight;

    /**
     * When set, overrides the focus mode CameraHelper would pick.
     */
    private String _FocusMode;

    public android.hardware.Camera.CameraInfo getCameraInfo() {
        return _Info;
    }

    public int getPreviewWidth() {
        return _PreviewWidth;
    }

    public int getPreviewHeight() {
        return _PreviewHeight;
    }

    public void setFocusMode(String value){
        _FocusMode = value;
    }

    public int getPreviewDisplayRotation(){
        return _PreviewDisplayRotation;
    }

    public Camera acquireCamera(Callback cb) {

        try {
            Camera.getCameraInfo(_CurrentID, _Info);
        }
        catch (Throwable tr) {
            Log.e(TAG, "getCameraInfo " + _CurrentID, tr);
            return null;
        }

        _Camera = CameraHelper.openCamera(_CurrentID);

        if (_Camera == null) {
            return null;
        }

        final Camera.Parameters params;

        try {
            params = _Camera.getParameters();
        }
        catch (Throwable err) {
            CameraHelper.releaseCamera(_Camera);
            _Camera = null;
            return null;
        }

        // The callback is kept only after parameters could be read, so an open that fails earlier
        // never holds it.
        _Callback = cb;

        if (QuirksStorage.getBoolean(Quirk.CAMERA_RECORDING_HINT)) {
            params.setRecordingHint(true);
        }

        setupPreviewSize(_Info, params);

        {
            // Quirk value n gives a square focus area centered on the view; for example n = 100
            // yields (-100,-100,100,100) in the camera's -1000..1000 coordinates.
            int n = QuirksStorage.getInteger(Quirk.CAMERA_FOCUS_AREA);
            if (n > 0) {
                CameraHelper.setFocusArea(params, new Rect(-n, -n, n, n));
            }
        }
        CameraHelper.setPreviewFrameRate(params, _TargetPreviewFrameRate);

        CameraHelper.setupAutoWhiteBalance(params);

        CameraHelper.setupVideoStabilization(params);

        CameraHelper.setupAntibanding(params);

        if(_FocusMode != null) {
            params.setFocusMode(_FocusMode);
        }
        else {
            CameraHelper.setFocusMode(params);
        }
        CameraHelper.setFlashlightMode(params, _FlashlightOn);

        _PreviewDisplayRotation = CameraHelper.getCameraDisplayOrientation(_Context, _Info);
        _Camera.setDisplayOrientation(_PreviewDisplayRotation);

        // Taken from params after setupPreviewSize; these fields are set even if setParameters
        // then fails.
        _PreviewWidth = params.getPreviewSize().width;
        _PreviewHeight = params.getPreviewSize().height;

        try{
            _Camera.setParameters(params);
        }
        catch (Throwable tr){
            Log.e(TAG, "failed to setup camera", tr);
            CameraHelper.releaseCamera(_Camera);
            _Camera = null;
            return null;
        }

        // Listeners hear about a preview change only when the whole setup succeeded.
        if(_Listener != null){
            _Listener.onPreviewChanged(this);
        }

        return _Camera;
    }

    public void onRecordStart(){
    }

    public void onRecordStop(){
    }

    public void releaseCamera(Camera ineuse) {
        // Must be the camera this control handed out; the lock clears state, and the camera itself
        // is released outside it.
        Assert.assertSame(_Camera, ineuse);
        synchronized (this) {
            _Callback = null;
            _Camera = null;
        }
        ineuse.release();
    }

    public void setContext(Context value) {
        _Context = value;
    }

    public void setCurrentCamera(int value) {
        _CurrentID = value;
    }

    /**
     * The new id takes effect on the next acquireCamera; for example, with 2 cameras id 1 becomes
     * 0. The callback is taken and cleared under the lock so it fires at most once per
     * acquisition, and it is called outside the lock.
     */
    public void switchCamera() {
        final Callback cb;
        synchronized (this) {
            _CurrentID = (_CurrentID + 1) % Camera.getNumberOfCameras();
            cb = _Callback;
            _Callback = null;
        }
        if (cb != null) {
            cb.notifyCameraChanged(this);
        }
    }

    public int getCurrentID() {
        return _CurrentID;
    }

    public void setTargetPreviewSize(int value) {
        _TargetPreviewSize = value;
    }

    public void setTargetPreviewFrameRate(int value){
        _TargetPreviewFrameRate = value;
    }

    /**
     * Prefers the device's preferred video preview size when the quirk is on. That call can return
     * null, so the method falls back to the first size CameraHelper.choosePreviewSize offers for
     * the target, and then to the camera's current preview size if that list is empty.
     */
    private void setupPreviewSize(final Camera.CameraInfo info, final Camera.Parameters camera_params){
        Camera.Size valid_size = null;

        if (QuirksStorage.getBoolean(Quirk.USE_CAMERA_PREFERRED_PREVIEW_SIZE)) {
            valid_size = (camera_params.getPreferredPreviewSizeForVideo());
        }

        if(valid_size == null){
            Camera.Size[] size_list = CameraHelper.choosePreviewSize(info, camera_params,
                    _TargetPreviewSize, _TargetPreviewSize);

            if(size_list.length == 0){
                valid_size = camera_params.getPreviewSize();
            }
            else{
                valid_size = size_list[0];
            }
        }
        camera_params.setPreviewSize(valid_size.width, valid_size.height);
    }

    /**
     * The flag is always stored for the next acquireCamera, and applied at once only if a camera
     * is open.
     */
    public void setFlashlight(boolean value) {
        _FlashlightOn = value;

        synchronized (this) {
            if (_Camera != null) {
                final Camera.Parameters params = _Camera.getParameters();
                CameraHelper.setFlashlightMode(params, _FlashlightOn);
                _Camera.setParameters(params);
            }
        }
    }

    /**
     * Reads live parameters, so it reports false when no camera is open.
     */
    public boolean isFlashlightEnabled() {
        if (_Camera == null) return false;
        final Camera.Parameters params = _Camera.getParameters();
        return CameraHelper.isFlashlightSupported(params) && CameraHelper.getFlashlightOn(params);
    }

    public boolean isFlashlightSupported() {
        if (_Camera == null) return false;
        final Camera.Parameters params = _Camera.getParameters();
        return CameraHelper.isFlashlightSupported(params);
    }

    public void setPreviewChangeListener(RecorderPreviewListener l){
        _Listener = l;
    }

    public boolean hasMultipleCameras() {
        return Camera.getNumberOfCameras() > 1;
    }

    private final static String TAG = "CameraControl9";
}
