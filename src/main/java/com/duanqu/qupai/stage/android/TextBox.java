/*
 * Wraps text to a fixed width, centred, and searches for the text size whose layout height matches
 * a target height. Callers set size, typeface and colour, then call layout. getTextSize then
 * reports the size of the last layout built.
 */
package com.duanqu.qupai.stage.android;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextBox {
	
	
	private final TextPaint _TextPaint;
	
	private int _Width;
	/**
	 * text box height
	 */
	private int _Height;
	
	private float _LineSpacingAdd = 0;
	
	private float _LineSpacingMultiplier = 1;
	
	private boolean _IncludeFontPadding = true;
	
	public TextBox() {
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

	/**
	 * Bisects the size between 0 and the height: a layout that is too short raises the lower
	 * bound, and one that is too tall lowers the upper bound. When float halving stops moving s,
	 * it lands on a or b. At b it falls back to a, the last size known not to be too tall, and
	 * rebuilds there. A height of 0 ends at once with size 0.
	 */
	public StaticLayout layout(String source) {
		float a = 0; // min
		float b = _Height; // max
		float s = (a + b) / 2; // size
		StaticLayout layout;
		while (true) {
			layout = makeLayout(source, s);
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
		return layout;
	}
	
	public float getTextSize() {
		return _TextPaint.getTextSize();
	}

	private StaticLayout makeLayout(CharSequence source, float textSize) {
		_TextPaint.setTextSize(textSize);
		return new StaticLayout(source, _TextPaint, _Width,
				Layout.Alignment.ALIGN_CENTER,
				_LineSpacingMultiplier, 
				_LineSpacingAdd,
				_IncludeFontPadding);
	}
	
}
