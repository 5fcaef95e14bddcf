/*
 * Render target that draws straight onto the GraphicsContext's own surface. activate binds the
 * default framebuffer and sets a white clear colour and the viewport, onFrameStart accepts no
 * texture, and onFrameEnd presents the frame instead of handing back a texture.
 */
package com.duanqu.qupai.media.gpu;

import android.opengl.GLES20;

import com.duanqu.qupai.geom.Rect;
import com.duanqu.qupai.utils.Assert;

/**
 * 直接向 Egl 显示窗口画（RenderOutput 具体的实现）
 */
public class DefaultRenderOutput implements RenderOutput
{
    private final Compositor    _Compositor;
    private final Rect          _ViewPort;

    /**
     * use  _Compositor's Egl ES surface
     */
    public DefaultRenderOutput(Compositor compositor, Rect rect) {
        _Compositor = compositor;
        _ViewPort = rect;
    }

    public DefaultRenderOutput(Compositor compositor, int w, int h){
        this(compositor, new Rect(0,0,w,h));
    }

    @Override
    public int onFrameStart(Texture2D output) {
        // Output goes to the window, so passing a target texture fails the assertion.
        Assert.assertNull(output);
        return 0;
    }

    @Override
    public Texture2D onFrameEnd() {
        //present but no reference return
        _Compositor.getGC().present();
        // Returns null because no texture holds the frame once it is presented.
        return null;
    }

    @Override
    public void activate() {

        GLES20.glClearColor(1,1,1,1);

        GLUtil._glAssertNoError();
        // reset to default
        _Compositor.getResource().resetFramebuffer();

        GLES20.glViewport(_ViewPort.x, _ViewPort.y, _ViewPort.width, _ViewPort.height);

        GLUtil._glAssertNoError();
    }
}
