/*
 * Ready-made Rule lists for choosing an EGLConfig through Configuration. The first two lists
 * differ only in the renderable bit they require in EGL_RENDERABLE_TYPE and EGL_CONFORMANT:
 * EGL_OPENGL_ES_BIT or EGL_OPENGL_ES2_BIT. The third drops the EGL_CONFORMANT rule and uses
 * Exactly rules for depth 0, stencil 0 and 8 bits each of alpha, red, green and blue. All three
 * require EGL_CONFIG_CAVEAT to be EGL_NONE and end with Smallest on EGL_CONFIG_ID, which gives a
 * final ordering by config id.
 */
package com.duanqu.qupai.egl.android.config;

import android.opengl.EGL14;

import com.duanqu.qupai.egl.Configuration.AtLeast;
import com.duanqu.qupai.egl.Configuration.Exactly;
import com.duanqu.qupai.egl.Configuration.Prefer;
import com.duanqu.qupai.egl.Configuration.RequireBit;
import com.duanqu.qupai.egl.Configuration.Rule;
import com.duanqu.qupai.egl.Configuration.Smallest;

public class Preset {

    /**
     * Targets OpenGL ES 1.x: EGL_OPENGL_ES_BIT is required in both the renderable-type and
     * conformant masks. Depth, stencil and alpha get Smallest rules, while red, green and blue
     * each get a Prefer 8 and an AtLeast 8 rule.
     */
    public static final Rule[]     OGL_ES_RGB888_MINIMAL_2D = new Rule[]{

            new RequireBit(EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT),

            new RequireBit(EGL14.EGL_CONFORMANT, EGL14.EGL_OPENGL_ES_BIT),

            new Exactly(EGL14.EGL_CONFIG_CAVEAT, EGL14.EGL_NONE),

            new Smallest(EGL14.EGL_DEPTH_SIZE),

            new Smallest(EGL14.EGL_STENCIL_SIZE),

            new Smallest(EGL14.EGL_ALPHA_SIZE),

            new Prefer(EGL14.EGL_RED_SIZE, 8),

            new Prefer(EGL14.EGL_GREEN_SIZE, 8),

            new Prefer(EGL14.EGL_BLUE_SIZE, 8),


            new AtLeast(EGL14.EGL_RED_SIZE, 8),

            new AtLeast(EGL14.EGL_GREEN_SIZE, 8),

            new AtLeast(EGL14.EGL_BLUE_SIZE, 8),

            new Smallest(EGL14.EGL_CONFIG_ID)
    };

    /**
     * Same rules as the list above, with EGL_OPENGL_ES2_BIT in place of EGL_OPENGL_ES_BIT, for
     * OpenGL ES 2.0 rendering.
     */
    public static final Rule[]     OGL_ES2_RGB888_MINIMAL_2D = new Rule[]{

            new RequireBit(EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT),

            new RequireBit(EGL14.EGL_CONFORMANT, EGL14.EGL_OPENGL_ES2_BIT),

            new Exactly(EGL14.EGL_CONFIG_CAVEAT, EGL14.EGL_NONE),

            new Smallest(EGL14.EGL_DEPTH_SIZE),

            new Smallest(EGL14.EGL_STENCIL_SIZE),

            new Smallest(EGL14.EGL_ALPHA_SIZE),

            new Prefer(EGL14.EGL_RED_SIZE, 8),

            new Prefer(EGL14.EGL_GREEN_SIZE, 8),

            new Prefer(EGL14.EGL_BLUE_SIZE, 8),


            new AtLeast(EGL14.EGL_RED_SIZE, 8),

            new AtLeast(EGL14.EGL_GREEN_SIZE, 8),

            new AtLeast(EGL14.EGL_BLUE_SIZE, 8),

            new Smallest(EGL14.EGL_CONFIG_ID)
    };

    /**
     * Unlike the two lists above, every channel size here is pinned with Exactly, including 8-bit
     * alpha and zero depth and stencil, and conformance is not checked.
     */
    public static final Rule[]     OGL_ES2_RGBA8888_MINIMAL_2D_DEFAULT = new Rule[]{

            new RequireBit(EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT),

            new Exactly(EGL14.EGL_CONFIG_CAVEAT, EGL14.EGL_NONE),

            new Exactly(EGL14.EGL_DEPTH_SIZE, 0),

            new Exactly(EGL14.EGL_STENCIL_SIZE, 0),

            new Exactly(EGL14.EGL_ALPHA_SIZE, 8),

            new Exactly(EGL14.EGL_RED_SIZE, 8),

            new Exactly(EGL14.EGL_GREEN_SIZE, 8),

            new Exactly(EGL14.EGL_BLUE_SIZE, 8),

            new Smallest(EGL14.EGL_CONFIG_ID)
    };

}
