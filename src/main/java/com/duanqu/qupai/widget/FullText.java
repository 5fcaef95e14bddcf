package com.duanqu.qupai.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that shortens or hides its text to fit the available width before measuring.
 */
public class FullText extends TextView {

    // Text as last set by the caller, kept so it can be shown again when space allows.
    private CharSequence mFullText;
    // Shortened form last set by this view.
    private String mShortText;

    public FullText(Context context) {
        super(context);
    }

    public FullText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FullText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 实际可用宽度
        int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        TextPaint tp = getPaint();
        // 如果缩略文本也放不下，则隐藏当前文本
        try {
            // The short form is the first two characters plus "...)"; the caller's text opens with
            // "(". Text shorter than two characters throws, and the catch leaves visibility unchanged.
            CharSequence current = getText();
            if (!current.toString().equals(mShortText)) {
                mFullText = current;
            }
            String fullText = mFullText.toString();
            float textLength = tp.measureText(fullText.subSequence(0, 2) + "...)");
            float textLength2 = tp.measureText(fullText);
            Log.d("onMeasure", "sizeWidth" + sizeWidth + "textLength:" + textLength + "getText" + getText().toString());

            if (textLength2 > sizeWidth) {
                if (textLength > sizeWidth) {
                    this.setVisibility(INVISIBLE);
                } else {
                    // The text set here is the shortened form that was measured; the full
                    // text is kept and used by later passes.
                    mShortText = fullText.substring(0, 2) + "...)";
                    if (!current.toString().equals(mShortText)) {
                        this.setText(mShortText);
                    }
                    this.setVisibility(VISIBLE);
                }
            } else {
                if (current != mFullText) {
                    this.setText(mFullText);
                }
                this.setVisibility(VISIBLE);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Measures using whatever text and visibility were just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
