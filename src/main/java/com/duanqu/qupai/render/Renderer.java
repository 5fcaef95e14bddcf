package com.duanqu.qupai.render;

import android.graphics.Rect;

import com.duanqu.qupai.gl.Texture;

/**
 * Draws the camera frames into a RenderOutput. Every method is called on the camera's GL thread;
 * realize and unrealize bracket the life of the GL context.
 */
public interface Renderer {

    void realize();

    void unrealize();

    /**
     * The 4x4 transform of the input texture coordinates (SurfaceTexture.getTransformMatrix).
     */
    void setInputTransform(float[] mat4);

    void isMirrored(boolean mirrored);

    /**
     * The input frames are width x height; only crop is drawn.
     */
    void setInputSize(int width, int height, Rect crop);

    void setInputTexture(Texture texture);

    void setRenderOutput(RenderOutput output);

    void draw();
}
