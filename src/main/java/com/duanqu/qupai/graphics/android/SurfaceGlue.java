/*
 * Forwards a SurfaceHolder's lifecycle to a native object. The constructor initializes the native
 * side, and each callback passes on the surface, the new size or a redraw request only when
 * initCheck() passes. dispose() detaches the surface before releasing the native object.
 */
package com.duanqu.qupai.graphics.android;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.duanqu.qupai.jni.ANativeObject;

public final class SurfaceGlue extends ANativeObject implements SurfaceHolder.Callback2{
    public SurfaceGlue() {
        nativeInitialize();
    }

    public void dispose() {
        nativeSetSurface(null);
        nativeDispose();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (initCheck()) {
            // The pixel format is not forwarded; only width and height reach native code.
            nativeNotifySizeChange(width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (initCheck()) {
            nativeSetSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (initCheck()) {
            // A null surface tells the native side the surface is gone, the same call dispose()
            // makes first.
            nativeSetSurface(null);
        }
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        if (initCheck()) {
            nativeNotifyDrawRequest();
        }
    }

    private native void nativeInitialize();
    private native void nativeDispose();

    private native void nativeSetSurface(Surface surface);
    private native void nativeNotifySizeChange(int width, int height);
    private native void nativeNotifyDrawRequest();
}
