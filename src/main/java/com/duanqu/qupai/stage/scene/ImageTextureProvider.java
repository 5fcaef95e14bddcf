package com.duanqu.qupai.stage.scene;

/**
 * A texture read from an image URL (a file, an asset or a sprite URI).
 */
public class ImageTextureProvider extends TextureProvider {
    public final String url;

    public ImageTextureProvider(String url) {
        this.url = url;
    }

    @Override
    public String getURL() {
        return url;
    }
}
