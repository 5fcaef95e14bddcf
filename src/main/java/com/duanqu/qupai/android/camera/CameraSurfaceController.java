package com.duanqu.qupai.android.camera;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * One output surface added to a CameraClient, with the way it is drawn: visibility, size, display
 * method and flags that its user and the drawing side exchange.
 */
public class CameraSurfaceController {

    public interface Callback {
        /** A preview frame has been drawn into the surface. */
        void onSurfaceRendered();
    }

    private final SurfaceHolder _Holder;
    private final Surface _Surface;

    private volatile boolean _Visible;
    private volatile int _Flags;
    private int _Width;
    private int _Height;
    private int _DisplayMethod;
    private Callback _Callback;

    CameraSurfaceController(SurfaceHolder holder) {
        _Holder = holder;
        _Surface = null;
    }

    CameraSurfaceController(Surface surface) {
        _Holder = null;
        _Surface = surface;
    }

    SurfaceHolder getSurfaceHolder() {
        return _Holder;
    }

    Surface getSurface() {
        return _Surface;
    }

    boolean isFor(Object surface) {
        return surface != null && (surface == _Holder || surface == _Surface);
    }

    public void setVisible(boolean visible) {
        _Visible = visible;
    }

    public boolean isVisible() {
        return _Visible;
    }

    public void setResolution(int width, int height) {
        _Width = width;
        _Height = height;
    }

    public int getWidth() {
        return _Width;
    }

    public int getHeight() {
        return _Height;
    }

    public void setDisplayMethod(int method) {
        _DisplayMethod = method;
    }

    public int getDisplayMethod() {
        return _DisplayMethod;
    }

    public synchronized void addFlag(int flag) {
        _Flags |= flag;
    }

    public synchronized void removeFlag(int flag) {
        _Flags &= ~flag;
    }

    public int getFlags() {
        return _Flags;
    }

    public void setCallback(Callback callback) {
        _Callback = callback;
    }

    /**
     * Called for each frame drawn into a visible surface.
     */
    void onRendered() {
        final Callback cb = _Callback;
        if (_Visible && cb != null) {
            cb.onSurfaceRendered();
        }
    }
}
