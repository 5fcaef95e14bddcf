/*
 * Autofocus control for a camera in continuous-video focus mode: it cancels any focus run when
 * started and triggers one autofocus when stopped; it ignores samples and focus results.
 */
package com.duanqu.qupai.camera;

import android.hardware.Camera;
import android.util.Log;

import com.duanqu.qupai.media.Sample;

public class DefaultAFControl14 implements AFControl, Camera.AutoFocusCallback {

    Camera _Camera;

    @Override
    public void start(Camera camera) {
        String focus_mode = camera.getParameters().getFocusMode();

        if(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(focus_mode)){
            _Camera = camera;

            _Camera.cancelAutoFocus();
        }
    }

    @Override
    public void feedSample(Sample sample) {
    }

    @Override
    public void stop() {
        if(_Camera != null){
            try {
                // A failure is logged and the reference is cleared either way, so each start leads
                // to at most one autofocus call on stop.
                _Camera.autoFocus(this);
            } catch (Exception ex){
                Log.e("AFControl", "af failure", ex);
            }
            _Camera = null;
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }
}
