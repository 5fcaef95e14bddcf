/*
 * Supplies an off-screen pbuffer surface to a GraphicsContext. As an observer, it also offers
 * itself as that context's surface supplier when asked in onPrepare. The pbuffer is created lazily
 * and kept across detach, since releaseSurface does nothing; release destroys it.
 */
package com.duanqu.qupai.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class PbufferSurface extends GraphicsContext.Observer.Stub implements GraphicsSurface {
    private final EGL10 _EGL;
    private final EGLDisplay _Display;

    private int _Width;
    private int _Height;

    private EGLSurface _Surface = EGL10.EGL_NO_SURFACE;

    public PbufferSurface(Connection conn) {
        _EGL = conn.getEGL();
        _Display = conn.getDisplay();
    }

    public void setSurfaceSize(int w, int h) {
        _Width = w;
        _Height = h;
    }

    @Override
    public EGLSurface acquireSurface(GraphicsContext gc) {
        if (_Surface == EGL10.EGL_NO_SURFACE) {
            final int[] attrib_list = new int[]{
                EGL10.EGL_WIDTH, _Width,
                EGL10.EGL_HEIGHT, _Height,
                EGL10.EGL_NONE
            };
            // Uses the size from setSurfaceSize and the context's current config, so both must be
            // set before the first acquire. A later size change leaves an existing pbuffer as it
            // is until release.
            _Surface = _EGL.eglCreatePbufferSurface(_Display, gc.getEGLConfig(), attrib_list);
        }
        return _Surface;
    }

    @Override
    public void releaseSurface(GraphicsContext gc) {
    }

    public void release() {
        if (_Surface != EGL10.EGL_NO_SURFACE) {
            _EGL.eglDestroySurface(_Display, _Surface);
            _Surface = EGL10.EGL_NO_SURFACE;
        }
    }

    @Override
    public void onPrepare(GraphicsContext gc) {
        gc.setSurface(this);
    }
}
