package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.duanqu.qupai.android.graphics.TypefaceCache;

/**
 * Draws the spanned text in a font from the app's assets, given by its asset path
 * ("fonts/NAME.ttf").
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String fontPath) {
        String name = fontPath;
        if (name.startsWith("fonts/")) {
            name = name.substring("fonts/".length());
        }
        if (name.endsWith(".ttf")) {
            name = name.substring(0, name.length() - ".ttf".length());
        }
        mTypeface = TypefaceCache.load(context, name);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        apply(p);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(mTypeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
