/*
 * Forwards GPU frames to native code by rendering each sample's texture into a framebuffer output,
 * then calling the native writer with the sample timestamp. configure must run before writeSample,
 * which otherwise has no render output.
 */
package com.duanqu.qupai.media.gpu;

import android.opengl.GLES20;

import com.duanqu.qupai.media.FrameOutPortLink;
import com.duanqu.qupai.media.MediaSession;
import com.duanqu.qupai.media.Sample;

public class Texture2DToFramePortLink extends FrameOutPortLink {
    
    private final Compositor _Compositor;
    private FramebufferRenderOutput _RenderOutput;
    private Framebuffer _Framebuffer;

    public Texture2DToFramePortLink(MediaSession session, Compositor c) {
        super(session);
        
        _Compositor = c;
    }

    public void configure(int w, int h) {
        // Texture is a quarter as wide and half again as tall as the frame: w=1280, h=720 gives
        // 320x1080; integer division drops remainders, so w=1282 also gives 320.
        _RenderOutput = _Compositor.getResource().getFramebufferRenderOutput(
                new Texture2D.Descriptor(w / 4, h * 3 / 2, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE));

        _configure(w, h);
    }

    @Override
    public int writeSample(Sample sample) {

        // The output is activated and the frame opened before the native write, and ended after
        // it; the sample is released in every case and the native result is returned.
        _RenderOutput.activate();

        _RenderOutput.onFrameStart((Texture2D)sample.getBuffer(0));

        final int rv = _write(sample.getTimestamp());

        _RenderOutput.onFrameEnd();

        sample.release();

        return rv;
    }

    private native void _configure(int width, int height);

    private native int _write(long timestamp);
}
