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
            // The short form is "(" plus the first two characters plus "...)". Text shorter than
            // two characters throws, and the catch leaves visibility unchanged.
            float textLength = tp.measureText("(" + getText().toString().subSequence(0, 2) + "...)");
            float textLength2 = tp.measureText(getText().toString());
            Log.d("onMeasure", "sizeWidth" + sizeWidth + "textLength:" + textLength + "getText" + getText().toString());

            if (textLength2 > sizeWidth) {
                if (textLength > sizeWidth) {
                    this.setVisibility(GONE);
                } else {
                    // The text set here leaves out the opening "(" that was measured. It also
                    // replaces the content, so later passes measure the shortened text.
                    this.setText(getText().toString().substring(0, 2) + "...)");
                    this.setVisibility(VISIBLE);
                }
            } else {
                this.setVisibility(VISIBLE);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Measures using whatever text and visibility were just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
