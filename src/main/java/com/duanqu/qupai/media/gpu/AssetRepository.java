package com.duanqu.qupai.media.gpu;

import android.graphics.Bitmap;

/**
 * provide access to glsl shader source code and bitmaps
 */
public interface AssetRepository {

    /**
     * The source is appended into the caller's builder instead of being returned.
     */
    public void getShaderSource(String key, StringBuilder dest);

    public Bitmap getBitmap(String name);
}
