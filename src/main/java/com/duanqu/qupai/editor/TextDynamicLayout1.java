/*
 * Variant of the dynamic text layout for an AutoScaleEditText; it overrides only the text-only
 * refit and the stroke accessors. Single-line text longer than seven characters is shrunk in 2px
 * steps until it clears the width minus a 50px margin. Multi-line text is sized by binary search
 * with isContains. limitLength carries state between calls, so a shrink that has started continues
 * on later edits without the width check.
 */
package com.duanqu.qupai.editor;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.duanqu.qupai.utils.CompatUtil;
import com.duanqu.qupai.widget.AutoScaleEditText;

public class TextDynamicLayout1 extends TextLayout {

    /**
     * Length at which single-line text first reached the margin; 0 means no shrink has started. It
     * is reset once the text becomes shorter than that length.
     */
    private int limitLength;
    private AutoScaleEditText mTextview;

    public TextDynamicLayout1(TextView textView, Typeface typeface, int dColor, int color, int dStrokeColor,
            int strokeColor, float strokeWidth, float angle, float textsize, boolean textonly) {
        super(textView, typeface, dColor, color, dStrokeColor, strokeColor, strokeWidth, angle, textsize, textonly);

        this.mTextview = (AutoScaleEditText)textView;
        mTextview.setStroke(strokeWidth, strokeColor);
        mTextview.setOnMeasureListener(listener);
    }
    
    public void setTextStrokeColor(int strokeColor){
        this.currentStrokeColor = strokeColor;
        mTextview.setStroke(strokeColor);
    }
    
    public float getTextStrokeWidth(){
        
        return mTextview.getTextStrokeWidth();
    }

    @Override
    protected void refitTextForTextOnly(CharSequence text, int textViewWidth) {
        
        if (text == null || text.length() == 0) {
            return;
        }
        paint.set(textview.getPaint());

        if (!text.toString().contains("\n")) {
            int length = text.length();
            // Single-line text of seven characters or fewer keeps its current size.
            if (length > 7) {
                if (limitLength > length) {
                    limitLength = 0;
                }
                // The width check runs only when no shrink is recorded. Text still under width -
                // 50 returns without changing the size.
                if (limitLength == 0) {
                    float desiredWidth = StaticLayout.getDesiredWidth(text, paint);
                    if (desiredWidth < (textViewWidth - 50)) {
                        return;
                    }
                    limitLength = length;
                }
                // Starts at twice the size and steps down 2px until the text fits. For example,
                // size 30 and width 400 start at 60 with a limit of 350.
                float textSize = paint.getTextSize() * 2;
                float desiredWidth;
                do {
                    paint.setTextSize(textSize);
                    desiredWidth = StaticLayout.getDesiredWidth(text, paint);
                    Log.d("TEXTW", "text width : " + desiredWidth + " size : " + textSize);
                    if (desiredWidth > (textViewWidth - 50)) {
                        textSize -= 2.0f;
                    }
                } while (desiredWidth > (textViewWidth - 50));
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        } else {
            float textSize;

            float minTextSize = 0;
            // The upper bound is the view's size, but at least 10sp.
            float high = textview.getTextSize();
            float hint = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                    textview.getResources().getDisplayMetrics());

            high = Math.max(high, hint);
            textSize = 0;
            RectF newRect = new RectF();
            while ((high - minTextSize) > 0.5f) {
                textSize = (minTextSize + high) / 2.0f;
                paint.setTextSize(textSize);

                float[] spacingmultAndSpacingadd = new float[2];
                CompatUtil.generateSpacingmultAndSpacingadd(spacingmultAndSpacingadd, textview);
                staticLayout = generateStaticLayout(text,paint,textViewWidth,Layout.Alignment.ALIGN_CENTER,spacingmultAndSpacingadd[0],spacingmultAndSpacingadd[1],true);
                // A wrapped layout is judged by isContains on its widest line and height. A
                // single-line layout uses the 50px margin: it grows while short, and the loop
                // stops at the first size that reaches the margin.
                if (staticLayout.getLineCount() > 1) {
                    newRect.bottom = staticLayout.getHeight();
                    newRect.right = getMaxWidth(staticLayout);
                    newRect.offsetTo(0, 0);
                    if (!isContains(newRect)) {
                        high = textSize;
                    } else {
                        minTextSize = textSize;
                    }
                } else {
                    float residue = staticLayout.getLineWidth(0) - (textViewWidth - 50);
                    if (residue < 0) {
                        minTextSize = textSize;
                    } else {
                        break;
                    }

                }

            }
            // Applies the last size tried minus 1px, but only if the loop ran at least once.
            if (textSize > 0) {
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1.0f);
            }
        }
    }
}
