package com.duanqu.qupai.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files: decoding, the file path behind a picked picture's address, saving, and the press
 * animation of image buttons.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    private static final float PRESSED_SCALE = 0.9f;
    private static final int PRESS_DURATION = 100;

    /**
     * The picture decoded at the smallest power-of-two reduction that still covers width x
     * height.
     */
    public static Bitmap loadImgThumbnail(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (width > 0 && height > 0
                && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static Bitmap getBitmapByPath(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** Shrinks the button a little while it is pressed. */
    public static void imageZoomInAnima(View view) {
        view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(PRESS_DURATION).start();
    }

    /** Brings the pressed button back to its size. */
    public static void imageZoomOutAnima(View view) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(PRESS_DURATION).start();
    }

    /**
     * The file path of an address that names the file itself (file: or a bare path); null for
     * a content address, which has to be resolved through its provider.
     */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The file path of a media store picture address, or null.
     */
    public static String getAbsoluteImagePath(Activity activity, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves the bitmap as DIR/NAME.jpg; null when it can't be written.
     */
    public static File saveBitmap2file(Bitmap bitmap, String dir, long name) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            Log.e(TAG, "failed to save " + file, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
