package com.duanqu.qupai.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A GL texture with linear filtering and edge clamping. Needs a current GL context.
 */
public class GlTexture {

    private int _ID;

    /**
     * An empty RGBA texture of the given size, as a render target.
     */
    public GlTexture(int target, int width, int height) {
        _ID = create(target);
        GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    /**
     * A 2D texture holding the bitmap.
     */
    public GlTexture(Bitmap bitmap) {
        _ID = create(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    private static int create(int target) {
        final int id = GLES20Util.genTexture();
        GLES20.glBindTexture(target, id);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return id;
    }

    public int getID() {
        return _ID;
    }

    public void release() {
        if (_ID != 0) {
            GLES20.glDeleteTextures(1, new int[]{_ID}, 0);
            _ID = 0;
        }
    }
}
