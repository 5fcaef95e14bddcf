/*
 * When the camera finishes configuring, copies the capture's settings into the shared conf object
 * and notifies observers with that same instance.
 */
package com.duanqu.qupai.android.camera;

import com.duanqu.qupai.utils.Observable;

public class ConfigurationObservable
        extends Observable<Configuration>
        implements CameraCapture.OnConfigureCompletionListener {

    public final Configuration conf = new Configuration();

    @Override
    public void onConfigureCompletion(CameraCapture<?> capture) {
        capture.getConfiguration(conf);
        notifyObservers(conf);
    }
}
