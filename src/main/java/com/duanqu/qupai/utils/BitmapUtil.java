package com.duanqu.qupai.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * Writes the bitmap scaled to width x height. Returns false when the file could not be
     * written.
     */
    public static boolean writeBitmap(String path, Bitmap bitmap, int width, int height,
            Bitmap.CompressFormat format, int quality) {
        Bitmap scaled = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        boolean ok = writeBitmap(path, scaled, format, quality);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return ok;
    }

    public static boolean writeBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "failed to write " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "failed to close " + path, e);
                }
            }
        }
    }
}
