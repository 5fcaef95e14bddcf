package com.duanqu.qupai.image;

import android.graphics.Bitmap;

import com.duanqu.qupai.utils.MathUtil;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Displayer that shows the loaded bitmap blurred (for backgrounds behind a profile): the picture
 * is scaled down and smoothed with a gaussian kernel, then scaled up again by the view.
 */
public class GaussianBitmapDisplayer implements BitmapDisplayer {

    private static final int SCALE_DOWN = 4;
    private static final float SIGMA = 3f;

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(blur(bitmap));
    }

    public static Bitmap blur(Bitmap source) {
        int w = Math.max(1, source.getWidth() / SCALE_DOWN);
        int h = Math.max(1, source.getHeight() / SCALE_DOWN);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);

        int radius = (int) Math.ceil(SIGMA * 3);
        float[] kernel = new float[radius * 2 + 1];
        float sum = 0;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = MathUtil.gaussian(SIGMA, i);
            sum += kernel[i + radius];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }

        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        convolve(pixels, temp, w, h, kernel, radius, true);
        convolve(temp, pixels, w, h, kernel, radius, false);

        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        if (small != source) {
            small.recycle();
        }
        return out;
    }

    /**
     * One pass of the separable blur along rows (horizontal) or columns; edges are clamped.
     */
    private static void convolve(int[] in, int[] out, int w, int h, float[] kernel, int radius, boolean horizontal) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int sx = horizontal ? Math.min(w - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + k));
                    int p = in[sy * w + sx];
                    float weight = kernel[k + radius];
                    a += ((p >>> 24) & 0xff) * weight;
                    r += ((p >> 16) & 0xff) * weight;
                    g += ((p >> 8) & 0xff) * weight;
                    b += (p & 0xff) * weight;
                }
                out[y * w + x] = (Math.round(a) << 24) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
