/*
 * Render target that draws into textures through the framebuffer ResourceManager keeps for this
 * descriptor. Calls follow the order activate, onFrameStart, drawing, then onFrameEnd. activate
 * makes the framebuffer current and sets the viewport, and onFrameStart attaches a colour texture.
 * onFrameEnd hands that texture to the caller.
 */
package com.duanqu.qupai.media.gpu;

import android.opengl.GLES20;

import com.duanqu.qupai.buffer.Pool;
import com.duanqu.qupai.geom.Rect;
import com.duanqu.qupai.utils.Assert;

/**
 * 组装 ResourceManager 中的 Pool 和 Framebuffer，组装ResourceManager
 */
public class FramebufferRenderOutput implements RenderOutput {

    public final Texture2D.Descriptor descriptor;

    private final ResourceManager _Res;

    private final Rect  _ViewPort;

    private Framebuffer _Framebuffer;

    private Pool<Texture2D> _Pool;

    private Texture2D       _CurrentBuffer;

    public FramebufferRenderOutput(ResourceManager res, Texture2D.Descriptor desc, Rect viewport) {
        _Res = res;
        descriptor = desc;
        _Pool = _Res.getPool(desc);
        _Framebuffer = _Res.getFramebuffer(desc);
        _ViewPort = viewport;
    }
//____ RenderOutput ___________________

    @Override
    public void activate() {
        _Res.setFramebuffer(_Framebuffer);
        GLES20.glViewport(_ViewPort.x, _ViewPort.y, _ViewPort.width, _ViewPort.height);
        GLUtil._glAssertNoError();
    }

    @Override
    public int onFrameStart(Texture2D texture) {
        // Fails unless activate has run and no other output has since replaced the current
        // framebuffer.
        Assert.assertEquals(_Framebuffer, _Res.getFramebuffer());
        _CurrentBuffer = texture != null ? texture : _Pool.allocate();
        //bind
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, _CurrentBuffer.getID(), 0);
        GLUtil._glAssertNoError();
        //validate
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLUtil._glAssertNoError();
        Assert.assertEquals(GLES20.GL_FRAMEBUFFER_COMPLETE, status);
        //clear
        if(texture == null){
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLUtil._glAssertNoError();
        }

        return 0;
    }

    @Override
    public Texture2D onFrameEnd() {
        Texture2D buffer = _CurrentBuffer;
        // Clearing the field means a second onFrameEnd without a new onFrameStart returns null.
        _CurrentBuffer = null;
        return buffer;
    }
}
