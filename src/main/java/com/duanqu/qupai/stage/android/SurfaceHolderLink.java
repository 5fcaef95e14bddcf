package com.duanqu.qupai.stage.android;

import android.view.SurfaceHolder;

/**
 * Shows a stage output in a SurfaceView: the surface of the holder is added as a window over the
 * whole surface while the link is started.
 */
public class SurfaceHolderLink implements SurfaceHolder.Callback {

    private final SurfaceLink _Link;

    public SurfaceHolderLink(ComplexStageOutput output) {
        _Link = new SurfaceLink(output);
    }

    public void start() {
        _Link.start();
    }

    public void stop() {
        _Link.stop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * A size change re-adds the surface with the new viewport.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        _Link.removeSurfaceChecked();
        _Link.setViewport(0, 0, width, height);
        _Link.addSurface(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        _Link.removeSurfaceChecked();
    }
}
