package com.duanqu.qupai.stage.scene;

/**
 * Source of a shader texture, written into the scene as its URL.
 */
public abstract class TextureProvider {
    public abstract String getURL();
}
