/*
 * Fans camera lifecycle events out to any number of registered callbacks. It is itself a
 * CameraClient.Callback, and each of its five event methods forwards the same client to every
 * registered callback in the order they were added. It also keeps the CameraClient it was built
 * with, so bindings can reach it.
 */
package com.duanqu.qupai.live;

import com.duanqu.qupai.android.camera.CameraClient;

import java.util.ArrayList;

public class CameraBindingManager implements CameraClient.Callback {

    /**
     * Only grows, because nothing removes entries, and a callback added twice is invoked twice per
     * event. The list is not synchronized, and adding during a dispatch loop makes that loop throw
     * ConcurrentModificationException.
     */
    private final ArrayList<CameraClient.Callback> mCallbackList = new ArrayList<CameraClient.Callback>();

    protected CameraClient mCameraClient;

    public CameraBindingManager(CameraClient cameraClient) {
        mCameraClient = cameraClient;
    }

    public CameraClient getCameraClient(){
        return mCameraClient;
    }

    public void addCameraBinding(CameraClient.Callback callback) {
        mCallbackList.add(callback);
    }

    @Override
    public void onDeviceAttach(CameraClient client) {
        for (CameraClient.Callback callback : mCallbackList) {
            callback.onDeviceAttach(client);
        }
    }

    @Override
    public void onSessionAttach(CameraClient client) {
        for (CameraClient.Callback callback : mCallbackList) {
            callback.onSessionAttach(client);
        }
    }

    @Override
    public void onCaptureUpdate(CameraClient client) {
        for (CameraClient.Callback callback : mCallbackList) {
            callback.onCaptureUpdate(client);
        }
    }

    @Override
    public void onSessionDetach(CameraClient client) {
        for (CameraClient.Callback callback : mCallbackList) {
            callback.onSessionDetach(client);
        }
    }

    @Override
    public void onDeviceDetach(CameraClient client) {
        for (CameraClient.Callback callback : mCallbackList) {
            callback.onDeviceDetach(client);
        }
    }
}
