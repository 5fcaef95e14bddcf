/*
 * Bridges an Android SurfaceHolder to a GraphicsContext as its window surface. onPrepare registers
 * this object with the context. The SurfaceHolder callbacks record the holder and notify the
 * context, and acquireSurface lazily creates the EGL window surface from the holder and the
 * context's config. The context's thread and the surface callbacks meet on this object's monitor.
 * surfaceDestroyed clears the surface, notifies the context, then waits until releaseSurface drops
 * it or the context stops being ready, and only then destroys the EGL surface.
 */
package com.duanqu.qupai.egl.android;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.duanqu.qupai.egl.Connection;
import com.duanqu.qupai.egl.GraphicsContext;
import com.duanqu.qupai.egl.GraphicsSurface;
import com.duanqu.qupai.utils.ThreadUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class WindowSurface9 extends GraphicsContext.Observer.Stub
        implements GraphicsSurface, SurfaceHolder.Callback2 {


    public WindowSurface9(Connection conn) {

        _EGL = conn.getEGL();
        _Display = conn.getDisplay();


    }

    private final EGL10         _EGL;
    private final EGLDisplay _Display;
    private EGLConfig        _Config;
    private SurfaceHolder   _Holder = null;
    private EGLSurface      _Surface = EGL10.EGL_NO_SURFACE;
    /**
     * Both are -1 until surfaceCreated records the frame size.
     */
    private int                 _SurfaceWidth = -1, _SurfaceHeight = -1;
    /**
     * The context that last called acquireSurface. releaseSurface clears it, and the wait loop in
     * surfaceDestroyed watches it.
     */
    private GraphicsContext   _GC;

    @Override
    public synchronized EGLSurface    acquireSurface(GraphicsContext gc) {

        EGLSurface      surface;
        EGLConfig       config;

        _GC = gc;

        config = gc.getEGLConfig();

        // Configs are compared by reference, so a surface made for a different config is dropped
        // here. It is then rebuilt below if a holder is present.
        if (_Surface != EGL10.EGL_NO_SURFACE && config != _Config) {

            _EGL.eglDestroySurface(_Display, _Surface);

            _Surface = EGL10.EGL_NO_SURFACE;
        }

        if (_Surface != EGL10.EGL_NO_SURFACE) {

            surface = _Surface;

        }
        else if (_Holder == null) {

            // With no window yet, the caller gets EGL_NO_SURFACE. Later, surfaceCreated notifies
            // the recorded context so it can try to acquire again.
            surface = EGL10.EGL_NO_SURFACE;

        }
        else { // (_Surface == EGL_NO_SURFACE && _Holder != null)

            // Saving the config lets the next acquireSurface tell whether the context's config has
            // changed.
            _Config = config;

            _Surface = _EGL.eglCreateWindowSurface(_Display,
                                                            _Config,
                                                            _Holder,
                                                            null);
            surface = _Surface;
        }

        return    surface;
    }

    @Override
    public synchronized void      releaseSurface(GraphicsContext gc) {

        _GC = null;

        // Wakes surfaceDestroyed, which waits on this monitor for _GC to become null.
        notify();
    }

    @Override
    public void onPrepare(GraphicsContext gc) {

        gc.setSurface(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        if (_SurfaceWidth == width && _SurfaceHeight == height) {
            // not a size change
        }
        else {

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // The frame size is read outside the lock. Only the holder and the notification share the
        // monitor with acquireSurface.
        final Rect      dim = holder.getSurfaceFrame();

        _SurfaceWidth = dim.width();
        _SurfaceHeight = dim.height();

        synchronized (this) {

            _Holder = holder;

            // _GC is set only if a context has already tried to acquire, so that context is
            // prompted to retry now that a holder exists.
            if (_GC != null) _GC.notifySurfaceChange();
        }


    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {

        // Cleared first, so any later acquireSurface returns EGL_NO_SURFACE instead of building a
        // surface on the departing window.
        _Holder = null;

        // The window is going away, so its EGL surface must go too. It is taken out first, so no
        // acquire hands it out again; a context still attached to it is told and waited for
        // until releaseSurface, and only then is the surface destroyed.
        if (_Surface != EGL10.EGL_NO_SURFACE) {

            final EGLSurface surface = _Surface;

            _Surface = EGL10.EGL_NO_SURFACE;

            if (_GC != null) {
                _GC.notifySurfaceChange();

                while (_GC != null && _GC.isReady()) ThreadUtil.wait(this);
            }

            _EGL.eglDestroySurface(_Display, surface);
        }
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {

    }
}
