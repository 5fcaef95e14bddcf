package com.duanqu.qupai.render;

/**
 * The target of a Renderer's final pass: beginFrame binds it with its viewport, endFrame puts out
 * what was drawn.
 */
public interface RenderOutput {

    void beginFrame();

    void endFrame();
}
