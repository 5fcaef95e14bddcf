/*
 * Draws a fixed overlay bitmap onto each frame bitmap in place, positioned by a fixed matrix, as a
 * PassThrough transform; the clip argument is ignored.
 */
package com.duanqu.qupai.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.duanqu.qupai.project.Clip;

public class OverlayEffect implements PassThrough.Transform {

    private Bitmap _OverlayImage;
    private Matrix _OverlayTransform;
    private Canvas _OverlayCanvas = new Canvas();

    public OverlayEffect(Bitmap overlay, Matrix matrix) {
        if (overlay == null || matrix == null) {
            throw new NullPointerException();
        }
        _OverlayImage = overlay;
        _OverlayTransform = matrix;
    }

    @Override
    public void transform(Object src, Clip bean) {
        if (src != null) {
            // The single canvas is retargeted to each frame, so src must be a mutable Bitmap.
            _OverlayCanvas.setBitmap((Bitmap) src);
            _OverlayCanvas.drawBitmap(_OverlayImage, _OverlayTransform, null);
        }
    }
}
