/*
 * Holds an initialized EGL display. Construction calls eglInitialize on the given display, or on
 * the default display of the platform EGL instance, and release terminates it. Other classes read
 * the EGL instance and display from here.
 */
package com.duanqu.qupai.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class Connection {
	private final EGL10 _EGL;
	private final EGLDisplay _Display;

	public Connection(EGL10 egl, EGLDisplay display) {
		_EGL = egl;
		_Display = display;
		_EGL.eglInitialize(_Display, null);
	}

	public Connection(EGL10 egl) {
		this(egl, egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY));
	}

	public Connection() {
		this((EGL10) EGLContext.getEGL());
	}

	public void release() {
		_EGL.eglTerminate(_Display);
	}

	public EGL10 getEGL() {
		return _EGL;
	}

	public EGLDisplay getDisplay() {
		return _Display;
	}
}
