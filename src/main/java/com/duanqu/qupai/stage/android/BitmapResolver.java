package com.duanqu.qupai.stage.android;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Turns an image URI of a scene into a bitmap; null when the resolver does not handle the URI.
 */
public interface BitmapResolver {
    Bitmap resolveBitmap(Uri uri);
}
