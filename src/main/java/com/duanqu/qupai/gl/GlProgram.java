package com.duanqu.qupai.gl;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A program linked from the given shader sources, with the quad geometry the filter passes draw.
 * Needs a current GL context. A shader that fails to compile or link is logged, and the program
 * then draws nothing.
 */
public class GlProgram {

    private static final String TAG = "GlProgram";

    /**
     * Texture coordinates of a quad drawn as a triangle strip.
     */
    public static final FloatBuffer mTextureCoord = wrap(new float[]{
            0, 0,
            1, 0,
            0, 1,
            1, 1,
    });

    /**
     * Positions of a quad that covers the whole viewport, as a triangle strip.
     */
    public static final FloatBuffer mVertexLocation = wrap(new float[]{
            -1, -1,
            1, -1,
            -1, 1,
            1, 1,
    });

    private int _ID;

    public GlProgram(String vertex_shader, String fragment_shader) {
        final int vs = compile(GLES20.GL_VERTEX_SHADER, vertex_shader);
        final int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragment_shader);

        _ID = GLES20.glCreateProgram();
        GLES20.glAttachShader(_ID, vs);
        GLES20.glAttachShader(_ID, fs);
        GLES20.glLinkProgram(_ID);

        final int[] status = new int[1];
        GLES20.glGetProgramiv(_ID, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(_ID));
        }

        // The program keeps the attached shaders until it is deleted.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
    }

    private static int compile(int type, String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        final int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader) + "\n" + source);
        }
        return shader;
    }

    int getID() {
        return _ID;
    }

    public void release() {
        if (_ID != 0) {
            GLES20.glDeleteProgram(_ID);
            _ID = 0;
        }
    }

    /**
     * A quad over a width x height frame, in pixels, as a triangle strip.
     */
    public static FloatBuffer getVertexArray(int width, int height) {
        return wrap(new float[]{
                0, 0,
                width, 0,
                0, height,
                width, height,
        });
    }

    /**
     * Scale (x, y) and translation (z, w) that take pixel positions inside crop to the viewport
     * (-1..1): a crop of 480x480 at (80, 0) maps x 80 to -1 and x 560 to 1.
     */
    public static float[] getScaleTranslation(Rect crop) {
        final float sx = 2f / crop.width();
        final float sy = 2f / crop.height();
        return new float[]{
                sx, sy,
                -1 - crop.left * sx, -1 - crop.top * sy,
        };
    }

    private static FloatBuffer wrap(float[] data) {
        final FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }
}
