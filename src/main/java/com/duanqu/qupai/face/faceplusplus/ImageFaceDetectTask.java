/*
 * Wraps a native face detector. The constructor creates the native side, and detect turns a Bitmap
 * into one luma byte per pixel and passes it with its size to native code. getFaceSet returns the
 * native result, and dispose releases the native side and sets the flag that makes later detect
 * calls skip the native step.
 */
package com.duanqu.qupai.face.faceplusplus;

import android.graphics.Bitmap;

import com.duanqu.qupai.face.FaceSet;
import com.duanqu.qupai.jni.ANativeObject;

@Deprecated
public class ImageFaceDetectTask extends ANativeObject {

    private static final String TAG             = "ImageFaceDetectTask";

    private boolean             isDisposed;

    public ImageFaceDetectTask() {
        nativeInitialize();
        isDisposed = false;
    }

    public boolean isDisposed() {
        return isDisposed;
    }
    
    public void setOutputUrl(String url){
        nativeSetOutputURL(url);
    }

    /**
     * After dispose the pixels are still converted, but nativeDetect is not called.
     */
    public void detect(Bitmap bitmap) {
        byte[] data = getGrayscale(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (!isDisposed())
            nativeDetect(data, w, h);
    }

    @Deprecated
    public FaceSet getFaceSet() {
        return nativeGetFaceSet();
    }

    public void dispose() {
        nativeDispose();
        isDisposed = true;
    }

    private static byte[] getGrayscale(Bitmap bitmap) {
        // The buffer is row-major with one byte per pixel, so pixel (i, j) lands at width*j + i. A
        // 4x3 bitmap yields 12 bytes, and pixel (1, 2) goes to index 9.
        final byte[] ret = new byte[bitmap.getWidth() * bitmap.getHeight()];
        for (int j = 0; j < bitmap.getHeight(); j++) {
            for (int i = 0; i < bitmap.getWidth(); i++) {
                int pixel = bitmap.getPixel(i, j);
                // Alpha is masked off. A mid-gray pixel 0xFF808080 gives (128*299 + 128*587 +
                // 128*114)/1000 = 128, which Java stores as the signed byte -128 with bit pattern
                // 0x80.
                int red = ((pixel & 0x00FF0000) >> 16);
                int green = ((pixel & 0x0000FF00) >> 8);
                int blue = pixel & 0x000000FF;
                // integer luma: 0.299 R + 0.587 G + 0.114 B
                ret[bitmap.getWidth() * j + i] = (byte) (( red * 299 + green * 587 + blue * 114 ) / 1000);
            }
        }
        return ret;
    }

    private native void nativeInitialize();
    private native void nativeDetect(byte[] data, int w, int h);
    private native FaceSet nativeGetFaceSet();
    private native void nativeDispose();
    private native void nativeSetOutputURL(String url);

}
