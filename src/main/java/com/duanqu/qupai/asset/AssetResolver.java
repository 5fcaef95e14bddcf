/*
 * Turns an asset URI into a Bitmap and a font family name into a TypefaceConfig.
 */
package com.duanqu.qupai.asset;

import android.graphics.Bitmap;

import com.duanqu.qupai.stage.TypefaceConfig;

public abstract class AssetResolver
{
    public abstract Bitmap resolveBitmap(String uri);

    public abstract TypefaceConfig resolveTypeface(final String font_family);

}
