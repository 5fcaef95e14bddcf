/*
 * Draws a horizontal bar split into segments, each as wide as its share of the total weight from
 * the ChartAdapter and drawn with that item's Drawable. setAdapter must be called before draw.
 */
package com.duanqu.qupai.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class HSegmentedBarChartDrawable extends Drawable{

    private ChartAdapter _Adapter;
    private final Rect _Rect = new Rect();

    public static final int KEY_WEIGHT_SUM = 0;
    public static final int KEY_WEIGHT = 2;

    public void setAdapter(ChartAdapter adapter){
        _Adapter = adapter;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect r = getBounds();
        // Pixels per weight unit. Example: width 300 and sum 6 with weights 1, 2, 3 give segments
        // [0,50], [50,150] and [150,300]. from stays a float, so int truncation does not build up.
        final float w2px = r.width() / _Adapter.getFloat(KEY_WEIGHT_SUM);
        float from = r.left;
        for (int i = 0, count = _Adapter.getCount(); i < count; ++i){
            final float w = _Adapter.getFloat(i, KEY_WEIGHT);
            final float w_px = w * w2px;
            final float to = from + w_px;
            _Rect.set((int) from, r.top, (int) to, r.bottom);

            Drawable seg = _Adapter.getDrawable(i);
            seg.setBounds(_Rect);
            seg.draw(canvas);

            from = to;
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
