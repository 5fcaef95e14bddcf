/*
 * Lists EGL config attributes, each paired with its EGL14 token, so a config can be inspected one
 * attribute at a time. dump walks the cached VALUES array and queries each attribute from the
 * given config. It writes one verbose log line per attribute, showing the value or nil when the
 * query fails.
 */
package com.duanqu.qupai.egl.android.config;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import static android.opengl.EGL14.*;

public enum Attribute {

    ALPHA_SIZE(EGL_ALPHA_SIZE),
    ALPHA_MASK_SIZE(EGL_ALPHA_MASK_SIZE),
    BIND_TO_TEXTURE_RGB(EGL_BIND_TO_TEXTURE_RGB),
    BIND_TO_TEXTURE_RGBA(EGL_BIND_TO_TEXTURE_RGBA),
    BLUE_SIZE(EGL_BLUE_SIZE),
    BUFFER_SIZE(EGL_BUFFER_SIZE),
    COLOR_BUFFER_TYPE(EGL_COLOR_BUFFER_TYPE),
    CONFIG_CAVEAT(EGL_CONFIG_CAVEAT),
    CONFIG_ID(EGL_CONFIG_ID),
    CONFORMANT(EGL_CONFORMANT),
    DEPTH_SIZE(EGL_DEPTH_SIZE),
    GREEN_SIZE(EGL_GREEN_SIZE),
    LEVEL(EGL_LEVEL),
    LUMINANCE_SIZE(EGL_LUMINANCE_SIZE),
    MAX_PBUFFER_WIDTH(EGL_MAX_PBUFFER_WIDTH),
    MAX_PBUFFER_HEIGHT(EGL_MAX_PBUFFER_HEIGHT),
    MAX_PBUFFER_PIXELS(EGL_MAX_PBUFFER_PIXELS),
    MAX_SWAP_INTERVAL(EGL_MAX_SWAP_INTERVAL),
    MIN_SWAP_INTERVAL(EGL_MIN_SWAP_INTERVAL),
    NATIVE_RENDERABLE(EGL_NATIVE_RENDERABLE),
    NATIVE_VISUAL_ID(EGL_NATIVE_VISUAL_ID),
    NATIVE_VISUAL_TYPE(EGL_NATIVE_VISUAL_TYPE),
    RED_SIZE(EGL_RED_SIZE),
    RENDERABLE_TYPE(EGL_RENDERABLE_TYPE),
    SAMPLE_BUFFERS(EGL_SAMPLE_BUFFERS),
    SAMPLES(EGL_SAMPLES),
    STENCIL_SIZE(EGL_STENCIL_SIZE),
    SURFACE_TYPE(EGL_SURFACE_TYPE),
    TRANSPARENT_TYPE(EGL_TRANSPARENT_TYPE),
    TRANSPARENT_RED_VALUE(EGL_TRANSPARENT_RED_VALUE),
    TRANSPARENT_GREEN_VALUE(EGL_TRANSPARENT_GREEN_VALUE),
    TRANSPARENT_BLUE_VALUE(EGL_TRANSPARENT_BLUE_VALUE);

    /**
     * The EGL attribute token passed to eglGetConfigAttrib.
     */
    public final int id;

    private Attribute(int attr_id) {

        id = attr_id;
    }

    /**
     * values() returns a new array on each call, so this copy is taken once in the static block
     * and reused by dump.
     */
    public static final Attribute[] VALUES;

    static {
        VALUES = values();
    }

    public static void dump(EGL10 egl, EGLDisplay display, EGLConfig config) {

        // A one-slot out array reused for every query; eglGetConfigAttrib writes the result into
        // value[0].
        int[]       value = new int[1];

        for (final Attribute attr : VALUES) {

            // A false return means the query failed for this attribute. It is logged as nil so a
            // stale value[0] from the previous attribute is never printed.
            if (egl.eglGetConfigAttrib(display, config, attr.id, value)) {

                // Each line is tagged EGLConfig and reads as the config, the enum constant name
                // and the value.
                Log.v("EGLConfig", config.toString() + " " + attr.toString() + ": " + value[0]);
            }
            else {

                Log.v("EGLConfig", config.toString() + " " + attr.toString() + ": nil");
            }
        }

    }
}
