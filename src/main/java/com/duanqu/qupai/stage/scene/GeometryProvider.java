package com.duanqu.qupai.stage.scene;

/**
 * Geometry drawn by a shader pass in place of the full-screen quad; the implementation's fields
 * are written into the scene.
 */
public interface GeometryProvider {
}
