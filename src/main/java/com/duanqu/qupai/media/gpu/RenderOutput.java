/*
 * Render target contract: activate it, then bracket each frame.
 */
package com.duanqu.qupai.media.gpu;

/**
 *
 * RenderOutput
 */
public interface RenderOutput {

    void activate();

    int onFrameStart(Texture2D source);

    Texture2D onFrameEnd();
}
