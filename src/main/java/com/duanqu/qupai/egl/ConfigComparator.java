/*
 * Orders EGL configs by ascending EGL_CONFIG_ID, reading each ID from the display given at
 * construction. A single scratch array is reused, so each call reads lhs first and then rhs.
 */
package com.duanqu.qupai.egl;

import java.util.Comparator;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class ConfigComparator implements Comparator<EGLConfig> {

	private final EGL10 _EGL;

	private final EGLDisplay _Display;

	private final int[] _Value = new int[1];

	public ConfigComparator(EGL10 egl, EGLDisplay display){
		_EGL = egl;
		_Display = display;
	}

	@Override
	public int compare(EGLConfig lhs, EGLConfig rhs) {
		_EGL.eglGetConfigAttrib(_Display, lhs, EGL10.EGL_CONFIG_ID, _Value);
		int l = _Value[0];
		_EGL.eglGetConfigAttrib(_Display, rhs, EGL10.EGL_CONFIG_ID, _Value);
		int r = _Value[0];
		return l - r;
	}
}
