package com.duanqu.qupai.egl;

import javax.microedition.khronos.egl.EGLSurface;

/**
 * Graphics Surface Supplier
 */
public interface GraphicsSurface {


    /**
     * on screen surface
     */
    int TYPE_SURFACE = 0x01;

    /**
     * off screen, framebuffer object
     */
    int TYPE_FRAMEBUFFER_OBJECT = 0x02;

    /**
     * Returning EGL_NO_SURFACE keeps the context in REALIZING.
     */
    EGLSurface acquireSurface(GraphicsContext gc);

    void releaseSurface(GraphicsContext gc);
}
