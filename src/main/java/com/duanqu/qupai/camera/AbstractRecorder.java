/*
 * Base capture device that drives one camera, obtained from a CameraControl9, through the device
 * lifecycle hooks. onSetup acquires the camera, and onCreate starts the surface bridge with the
 * subclass's callback and begins preview. onDestroy undoes this and releases the camera.
 * Subclasses supply getSurfaceCallback and pass frames to feedSample.
 */
package com.duanqu.qupai.camera;

import android.hardware.Camera;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.duanqu.qupai.media.ACaptureDevice;
import com.duanqu.qupai.media.Sample;
import com.duanqu.qupai.utils.Assert;

public abstract
class AbstractRecorder
        extends ACaptureDevice
        implements CameraControl9.Callback{

    private CameraControl9 _CameraControl;

    private AFControl _AFControl;

    private android.hardware.Camera _Camera;

    private final SurfaceBridge _Bridge = new SurfaceBridge();

    public AbstractRecorder(Looper loop, String tname) {
        super(loop, tname);
    }

    public void setAFControl(AFControl ctrl){
        _AFControl = ctrl;
    }

    public void setCameraControl(CameraControl9 ctrl){
        _CameraControl = ctrl;
    }

    public CameraControl9 getCameraControl(){
        return _CameraControl;
    }

    public void setSurface(SurfaceHolder holder){
        CameraHelper.setupCameraSurface(holder);

        _Bridge.setSurface(holder);
    }

    /**
     * Invoked by CameraControl9.switchCamera through the callback this recorder registers in
     * acquireCamera; it turns the switch into a configuration change of this device.
     */
    @Override
    public void notifyCameraChanged(CameraControl9 ctrl) {
        notifyConfigurationChange();
    }

    /**
     * Only valid between a successful onSetup and onDestroy, which clears the field.
     */
    protected android.hardware.Camera getCamera() {
        Assert.assertNotNull(_Camera);
        return _Camera;
    }

    /**
     * Preview values come from the control's last successful acquireCamera.
     */
    public int getPreviewWidth(){
        return _CameraControl.getPreviewWidth();
    }

    public int getPreviewHeight(){
        return _CameraControl.getPreviewHeight();
    }

    public int getPreviewDisplayRotation(){
        return _CameraControl.getPreviewDisplayRotation();
    }

    public Camera.CameraInfo getCameraInfo(){
        return _CameraControl.getCameraInfo();
    }

    @Override
    protected boolean onSetup() {
        _Camera = _CameraControl.acquireCamera(this);

        if(_Camera == null){
            Log.e(TAG, "acquire camera failed");
            return false;
        }
        return true;
    }

    @Override
    protected boolean onCreate() {
        _Bridge.start(getSurfaceCallback());

        _Camera.startPreview();

        if(_AFControl != null){
            _AFControl.start(_Camera);
        }
        return true;
    }

    @Override
    protected boolean onStart() {

        // The AF control is paused from onStart until onStop starts it again on the same camera.
        if(_AFControl != null){
            _AFControl.stop();
        }

        return true;
    }

    @Override
    protected void onStop() {
        if(_AFControl != null){
            _AFControl.start(_Camera);
        }
    }

    @Override
    protected void onDestroy() {

        Assert.assertNotNull(_Camera);

        // Order matters: AF stops before preview, and the camera goes back to the control before
        // the field is cleared; the control asserts it is the camera it handed out.
        if(_AFControl != null){
            _AFControl.stop();
        }
        _Camera.stopPreview();

        _Bridge.stop();

        _CameraControl.releaseCamera(_Camera);

        _Camera = null;
    }

    protected void feedSample(Sample sample){
        if(_AFControl != null){
            _AFControl.feedSample(sample);
        }
    }

    protected abstract SurfaceHolder.Callback2 getSurfaceCallback();

    private static final String TAG = "Recorder";
}
