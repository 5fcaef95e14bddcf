/*
 * Adapts Configuration to GLSurfaceView.EGLConfigChooser: chooseConfig hands the EGL and display
 * to the inherited choose and returns its result as the surface's config.
 */
package com.duanqu.qupai.egl.android;

import android.opengl.GLSurfaceView;

import com.duanqu.qupai.egl.Configuration;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EGLConfigChooser extends Configuration implements GLSurfaceView.EGLConfigChooser {

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

        return    choose(egl, display);
    }
}
