/*
 * Fits text to a single line. The size is searched against the target height only, then the text
 * is ellipsized to the width and laid out once more. Setters and getTextSize behave as in TextBox,
 * but font padding is off by default.
 */
package com.duanqu.qupai.stage.android;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextLine {
	
	
	private final TextPaint _TextPaint;
	
	private int _Width;
	/**
	 * text box height
	 */
	private int _Height;
	
	private float _LineSpacingAdd = 0;
	
	private float _LineSpacingMultiplier = 1;
	
	private boolean _IncludeFontPadding = false;
	
	public TextLine() {
		super();
		_TextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	}
	
	public void setPaint(TextPaint paint) {
		_TextPaint.set(paint);
	}
	
	public void setTypeface(Typeface v) {
		_TextPaint.setTypeface(v);
	}
	
	public void setTextColor(int v) {
		_TextPaint.setColor(v);
	}
	
	public void setSize(int w, int h) {
		_Width = w;
		_Height = h;
	}

	public void setLineSpacing(float add, float mult) {
		_LineSpacingAdd = add;
		_LineSpacingMultiplier = mult;
	}
	
	public void setIncludeFontPadding(boolean v) {
		_IncludeFontPadding = v;
	}

	public StaticLayout layout(CharSequence source) {
		float a = 0; // min
		float b = _Height; // max
		float s = (a + b) / 2; // size
		while (true) {
			// Laying out with an unbounded width stops wrapping, so only the height decides the
			// size, using the same bisection as TextBox.
			final StaticLayout layout = makeLayout(source, s);
			if (s == a) {
				break;
			}
			if (s == b) {
				s = a;
			} else {
				final int h = layout.getHeight();
				if (h < _Height) {
					a = s;
					s = (a + b) / 2;
				} else if (h > _Height) {
					b = s;
					s = (a + b) / 2;
				} else {
					break;
				}
			}
		}
		final CharSequence text;
		final float fs;
		
		// The paint still holds size s from the last layout built in the loop, so the ellipsis is
		// measured at the final size. Text wider than _Width ends with an ellipsis.
		text = TextUtils.ellipsize(source, _TextPaint, _Width,
				TextUtils.TruncateAt.END);
		fs = s;
		
		return makeLayout(text, _Width, fs);
	}
	
	public float getTextSize() {
		return _TextPaint.getTextSize();
	}

	private StaticLayout makeLayout(CharSequence source, int width, float textSize) {
		_TextPaint.setTextSize(textSize);
		return new StaticLayout(source, _TextPaint, width,
				Layout.Alignment.ALIGN_CENTER,
				_LineSpacingMultiplier, 
				_LineSpacingAdd,
				_IncludeFontPadding);
	}
	
	private StaticLayout makeLayout(CharSequence source, float textSize) {
		_TextPaint.setTextSize(textSize);
		// Integer.MAX_VALUE as the width means lines break only at explicit line breaks.
		return new StaticLayout(source, _TextPaint, Integer.MAX_VALUE,
				Layout.Alignment.ALIGN_CENTER,
				_LineSpacingMultiplier, 
				_LineSpacingAdd,
				_IncludeFontPadding);
	}
	
}
