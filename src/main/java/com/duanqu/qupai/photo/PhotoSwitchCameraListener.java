/*
 * Makes the given view a camera switch button. Each click advances the CameraClient to its next
 * camera, then tells every registered listener, in registration order, whether the camera now
 * active is the front one.
 */
package com.duanqu.qupai.photo;

import android.view.View;

import com.duanqu.qupai.android.camera.CameraClient;

import java.util.ArrayList;

/**
 * Switches to the next camera on click and notifies the registered listeners.
 */
public class PhotoSwitchCameraListener implements View.OnClickListener {

    interface OnCameraSwitchListener {
        void onCameraSwitch(boolean isCameraFront);
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice per click.
     */
    private ArrayList<OnCameraSwitchListener> mListeners = new ArrayList<OnCameraSwitchListener>();

    private CameraClient mCameraClient;

    PhotoSwitchCameraListener(View v, CameraClient client) {
        v.setOnClickListener(this);
        mCameraClient = client;
    }

    public void addOnCameraSwitchListener(OnCameraSwitchListener listener) {
        this.mListeners.add(listener);
    }

    @Override
    public void onClick(View v) {
        mCameraClient.nextCamera();
        for (OnCameraSwitchListener listener : mListeners) {
            listener.onCameraSwitch(mCameraClient.isFrontCamera());
        }
    }
}
