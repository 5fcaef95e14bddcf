/*
 * A text span that sets a given Typeface object and colour on the paint, both when measuring and
 * when drawing. The family string is only passed on to the TypefaceSpan superclass.
 */
package com.duanqu.qupai.editor;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class BoldTypefaceSpan extends TypefaceSpan {

	public BoldTypefaceSpan(Parcel src) {
		super(src);
	}

	private Typeface typeface;
    private int color;
	public BoldTypefaceSpan(String family,Typeface type,int color) {
		super(family);
		this.typeface = type;
        this.color = color;
	}

	/**
	 * Both draw and measure use the same typeface, so measured widths match the drawn glyphs.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		applyCustomTypeFace(ds, typeface,color);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyCustomTypeFace(paint, typeface,color);
	}

	private static void applyCustomTypeFace(Paint paint, Typeface tf,int color) {
		paint.setTypeface(tf);
        paint.setColor(color);

	}

}
