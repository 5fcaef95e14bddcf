/*
 * Wraps a lazy sample so that, when it is evaluated, the source texture is drawn into an offscreen
 * framebuffer and read back into a new bitmap. configure must run before any wrapped sample is
 * evaluated, because evaluation uses the render output and size it sets. The resulting bitmap then
 * becomes the sample's resource and buffer.
 */
package com.duanqu.qupai.media.gpu.effect;

import com.duanqu.qupai.media.Sample;
import com.duanqu.qupai.media.ShareableBitmap;
import com.duanqu.qupai.media.gpu.Compositor;
import com.duanqu.qupai.media.gpu.GLUtil;
import com.duanqu.qupai.media.gpu.LazySample;
import com.duanqu.qupai.media.gpu.RenderOutput;
import com.duanqu.qupai.media.gpu.Texture2D;

public class Texture2DToBitmap {

    private final Compositor _Compositor;

    private int _Width;

    private int _Height;

    private RenderOutput _RenderOutput;

    public Texture2DToBitmap(Compositor compositor) {
        _Compositor = compositor;
    }

    public void configure(int w, int h) {
        _Width = w;
        _Height = h;
        // Size and framebuffer output are replaced together, so later evaluations produce bitmaps
        // of the newest w by h.
        _RenderOutput = _Compositor.getResource().getFramebufferRenderOutput(w,h);
    }

    /**
     * Draws the first detached input into the framebuffer, reads its pixels into a fresh bitmap,
     * and stores that bitmap as resource and buffer 0 before the frame ends.
     */
    private void evaluate(LazySample sample){
        _RenderOutput.activate();
        Sample src = sample.detachSample(0);
        _RenderOutput.onFrameStart((Texture2D) src.getBuffer(0) );
        ShareableBitmap bitmap = new ShareableBitmap(null,_Width,_Height);
        // read the rendered frame back into the bitmap's buffer
        GLUtil.getPixels(0,0,bitmap.getData());
        sample.setResource(0,bitmap);
        sample.setBuffer(0,bitmap.getData());
        _RenderOutput.onFrameEnd();
        // The detached source is ours to release, which hands its texture back.
        src.release();
    }

    public LazySample buildSample(LazySample sample){
        // The returned sample holds the given sample as its only input, so no work happens until
        // it is evaluated.
        return new LazySample(1,1,new Sample[]{sample}){

            @Override
            protected void onEvaluate() {
                Texture2DToBitmap.this.evaluate(this);
            }
        };
    }

}
