/*
 * Builds square video thumbnails. The first method asks the platform for a MINI_KIND frame, crops
 * the top-left square whose side is the shorter edge, and optionally transforms it with the
 * matrix. The second method writes that bitmap to a file as JPEG at quality 80, but only when the
 * file does not exist yet, and it recycles the bitmap in every path once the bitmap has been
 * created.
 */
package com.duanqu.qupai.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailUtil {

    public static Bitmap createVideoThumbnail(String input_url, Matrix matrix) {
        Bitmap bitmap = null;
        if(!TextUtils.isEmpty(input_url)) {
            bitmap = ThumbnailUtils.createVideoThumbnail(input_url, android.provider.MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                // crop to a square taken from the top-left corner
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap extract;
                if (matrix == null) {
                    extract = Bitmap.createBitmap(bitmap, 0, 0, size, size);
                } else {
                    extract = Bitmap.createBitmap(bitmap, 0, 0, size, size, matrix, false);
                }
                // createBitmap can hand back the source itself when nothing changes, for example a
                // square frame with no matrix, and recycling it then would destroy the returned
                // bitmap.
                if (extract != bitmap) {
                    bitmap.recycle();
                }
                bitmap = extract;
            }
        }
        return bitmap;
    }

    public static boolean createVideoThumbnail(String input_url, Matrix matrix, String output_file) {
        boolean success = false;
        File file_output = new File(output_file);
        // An existing file is left untouched and the method reports false, the same as a failed
        // write.
        if (!file_output.exists()) {
            Bitmap bitmap = createVideoThumbnail(input_url, matrix);
            if (bitmap != null) {
                FileOutputStream stream;
                try {
                    stream = new FileOutputStream(output_file);
                } catch (FileNotFoundException e) {
                    Log.e("DraftUtils", "error creating thumbnail file", e);
                    bitmap.recycle();
                    return success;
                }
                // The result is whatever compress reports, and the stream is closed after it
                // whether or not the write succeeded.
                success = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e("DraftUtils", "error closing thumbnail file", e);
                }
                bitmap.recycle();
            }
        }
        return success;
    }

}
