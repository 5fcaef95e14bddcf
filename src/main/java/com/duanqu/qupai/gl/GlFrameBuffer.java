package com.duanqu.qupai.gl;

import android.opengl.GLES20;

/**
 * A framebuffer that renders into a 2D texture. Needs a current GL context.
 */
public class GlFrameBuffer {

    private int _ID;

    public GlFrameBuffer(int texture_id) {
        _ID = GLES20Util.genFramebuffer();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, _ID);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture_id, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getID() {
        return _ID;
    }

    /**
     * Deletes the framebuffer; the texture it rendered into stays.
     */
    public void release() {
        if (_ID != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{_ID}, 0);
            _ID = 0;
        }
    }
}
