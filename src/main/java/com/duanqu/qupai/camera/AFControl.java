/*
 * Lifecycle contract: started with an open camera, fed captured frames, then stopped.
 */
package com.duanqu.qupai.camera;

import android.hardware.Camera;

import com.duanqu.qupai.media.Sample;

public
interface AFControl {
    public void start(Camera camera);
    public void feedSample(Sample frame);
    public void stop();
}
