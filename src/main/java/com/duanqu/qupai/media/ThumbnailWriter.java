/*
 * Writes a JPEG thumbnail from the first raw NV21 frame it is given after creation or start, using
 * the frame size, crop and display transform from configure and the file from setOutputFile. write
 * hands that sample to a background AsyncTask and releases all others. stop marks the thumbnail
 * done and blocks until any running task has finished. The task crops and encodes the frame, and
 * if the display transform is not identity it decodes the file again and rewrites it transformed.
 */
package com.duanqu.qupai.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.util.Log;

import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.ThreadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ThumbnailWriter {
    
    private static final String TAG = "ThumbnailWriter";
    
    private int _Width;
    private int _Height;
    
    private Rect _ContentCrop = new Rect();
    private Matrix _DisplayMatrix = new Matrix();
    
    private File _OutputFile;
    private boolean _ThumbnailWritten;
    private WriterTask _Task;
    
    public ThumbnailWriter() {

    }
    
    public void configure(int width, int height, Rect contentCrop, Matrix displayMatrix) {
        _Width = width;
        _Height = height;
        // The Rect is kept by reference while the matrix values are copied, so later changes to
        // the caller's Rect reach the writer.
        _ContentCrop = contentCrop;
        _DisplayMatrix.set(displayMatrix);
    }
    
    public void setOutputFile(File outputFile) {
        _OutputFile = outputFile;
    }
    
    public void start() {
        _ThumbnailWritten = false;
        // A task still pending from an earlier recording breaks this precondition, so stop must
        // come first.
        Assert.assertNull(_Task);
    }

    public void stop() {
        synchronized (this) {
            _ThumbnailWritten = true;
            // Waits for the background task to clear _Task and notify; setting the flag first
            // keeps write from starting a new task meanwhile.
            while (_Task != null) {
                ThreadUtil.wait(this);
            }
        }
    }

    public void write(Sample sample) {
        boolean execute = false;
        synchronized (this) {
            // Checked under the lock so concurrent calls start at most one task; without an output
            // file every sample is released.
            if (_OutputFile != null && _Task == null && !_ThumbnailWritten) {
                execute = true;
                _Task = new WriterTask();
                _ThumbnailWritten = true;
            }
        }

        // Every sample is handed either to the task, which releases it, or released here.
        if(execute) {
            _Task.execute(sample);
        } else {
            sample.release();
        }
    }

    public static boolean writeImage(File output, Bitmap bmp, int quality) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(output);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "failed to open thumbnail output", e);
            return false;
        }
        
        boolean result = bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        
        try {
            fos.close();
        } catch (IOException e) {
            Log.e(TAG, "fail to compress image", e);
            result = false;
        }
        
        return result;
    }

    public static boolean writeImage(File output, byte[] data, int width, int height, Rect rect) {

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(output);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "failed to open thumbnail output", e);
            return false;
        }

        // Null strides let YuvImage derive row strides from the width.
        YuvImage yuv = new YuvImage(
                data, ImageFormat.NV21,
                width, height,
                null);

        // Only the part inside rect is encoded, at quality 100.
        boolean result = yuv.compressToJpeg(rect, 100, fos);

        try {
            fos.close();
        } catch (IOException e) {
            Log.e(TAG, "fail to compress image", e);
            result = false;
        }

        return result;
    }

    public static boolean writeThumbnail(File output, byte[] data, int width, int height, Rect rect, Matrix displayMatrix) {

        boolean result = false;
        
        // Returns true only when the first write succeeds and either no transform is needed or the
        // rewrite succeeds; if decoding fails, the untransformed JPEG stays on disk and false is
        // returned.
        if(writeImage(output, data, width, height, rect)) {
            if(displayMatrix == null || displayMatrix.isIdentity()) {
                result = true;
            } else {
                // re-read the JPEG and rewrite it with the display transform applied
                Bitmap bmp = BitmapFactory.decodeFile(output.getAbsolutePath());
                if(bmp != null) {
                    // For example, a 90 degree rotation turns a 480 by 360 crop into a 360 by 480
                    // image; filtering smooths scaled or rotated pixels.
                    Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                            displayMatrix, true);
                    result = writeImage(output, newBmp, 90);
                }
            }
        }
        
        return result;
    }

    private class WriterTask extends AsyncTask<Sample, Void, Void> {

        @Override
        protected Void doInBackground(Sample... params) {

            Sample s = params[0];

            // Buffer 0 must be a ByteBuffer with an accessible backing array holding NV21 data of
            // _Width by _Height.
            writeThumbnail(
                    _OutputFile,
                    ((ByteBuffer)s.getBuffer(0)).array(),
                    _Width, _Height,
                    _ContentCrop,
                    _DisplayMatrix);

            s.release();

            synchronized (ThumbnailWriter.this) {
                // Clearing _Task and notifying under the same lock that stop waits on is what lets
                // stop return.
                _Task = null;
                ThumbnailWriter.this.notifyAll();
            }

            return null;
        }
    }
}
