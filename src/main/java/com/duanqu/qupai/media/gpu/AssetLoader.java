/*
 * Supplies shader source, appended to the caller's builder under a key, and bitmaps by name.
 */
package com.duanqu.qupai.media.gpu;

import android.graphics.Bitmap;

/**
 * AssetLoader
 */
public interface AssetLoader {
    void    getShaderSource(String key, StringBuilder shader_body);
    Bitmap  getBitmap(String bitmap_name);
}
