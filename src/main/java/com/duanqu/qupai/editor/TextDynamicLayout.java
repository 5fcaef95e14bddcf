/*
 * Fits text into an AutoScaleTextView by binary-searching the text size on the inherited paint. In
 * text-only mode the text must fit a target width; otherwise it must fit availableSpaceRect. On
 * API 19 and 20 the text is drawn instead into a bitmap background through TextBoxDrawable.
 * Results are applied with setTextSize in pixels and setMeasureDimension. The searches lean on
 * inherited state (paint, staticLayout, textview, availableSpaceRect) and on the testSize,
 * isContains, getMaxWidth and generateStaticLayout helpers.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.duanqu.qupai.stage.android.TextBoxDrawable;
import com.duanqu.qupai.utils.CompatUtil;
import com.duanqu.qupai.utils.MathUtil;
import com.duanqu.qupai.widget.AutoScaleTextView;

public class TextDynamicLayout extends TextLayout {

    /**
     * A single canvas is reused for every rasterize call by binding it to each new bitmap.
     */
    private final Canvas _Canvas = new Canvas();
    private AutoScaleTextView mTextview;

    public TextDynamicLayout(TextView textView, Typeface typeface, int dColor, int color, int dStrokeColor,
            int strokeColor, float strokeWidth, float angle, float textsize, boolean textonly) {
        super(textView, typeface, dColor, color, dStrokeColor, strokeColor, strokeWidth, angle, textsize, textonly);
        this.mTextview = (AutoScaleTextView)textView;
        mTextview.setStroke(strokeWidth, strokeColor);
        // The inherited listener is registered for measure events from the view.
        mTextview.setOnMeasureListener(listener);
    }

    /**
     * 单行文本：在可用宽度内二分查找合适的字号
     * */
    private void refitTextForSingleline(CharSequence text, int textViewWidth) {
        final int limitLength = text.length();
        float desiredWidth = StaticLayout.getDesiredWidth(text, paint);
        // Text narrower than the width minus a 50px margin skips the search; only the existing
        // layout's size is reported.
        int mLimitLengh = desiredWidth < (textViewWidth - 50) ? 0 : limitLength;
        if (mLimitLengh != 0) {
            float low = 0;
            // The search range is 0 to twice the current size. A one-line layout that reaches
            // width - 50 ends the search at once. For example, width 500 and size 40 give a limit
            // of 450 and a first try at 40; if that wraps, high becomes 40 and the next try is 20.
            float high = paint.getTextSize() * 2;
            float textSize = paint.getTextSize();

            while ((high - low) > 0.5f) {
                textSize = (low + high) / 2.0f;
                paint.setTextSize(textSize);
                // Line spacing is reread from the view on every step, because the layout is
                // rebuilt at each trial size.
                float[] spacingmultAndSpacingadd = new float[2];
                CompatUtil.generateSpacingmultAndSpacingadd(spacingmultAndSpacingadd, textview);
                staticLayout = generateStaticLayout(text,paint,textViewWidth,Layout.Alignment.ALIGN_CENTER,spacingmultAndSpacingadd[0],spacingmultAndSpacingadd[1],true);
                float residue = staticLayout.getLineWidth(0) - (textViewWidth - 50);
                if (staticLayout.getLineCount() > 1) {
                    high = textSize;
                } else if (residue < 0) {
                    low = textSize;
                } else {
                    break;
                }
            }
            
            // Reports the widest line and the height of the last trial layout.
            if (staticLayout != null) {
                float maxWidth = getMaxWidth(staticLayout);
                mTextview.setMeasureDimension((int)maxWidth, staticLayout.getHeight());
            }
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else {
            if (staticLayout != null) {
                mTextview.setMeasureDimension((int)desiredWidth, staticLayout.getHeight());
            }

        }
    }
    
    public float getTextStrokeWidth() {
        return mTextview.getTextStrokeWidth();
    }

    @Override
    public void setTextStrokeColor(int strokeColor) {
        this.currentStrokeColor = strokeColor;
        mTextview.setStroke(strokeColor);
    }

    @Override
    public void refitTextForTextOnly(CharSequence text, int textViewWidth) {
        // Empty or null text leaves the size and layout untouched.
        if (text == null || text.length() == 0) {
            return;
        }
        // The search works on a copy of the view's paint, so trial sizes never reach the view
        // until setTextSize.
        paint.set(textview.getPaint());

        if (!text.toString().contains("\n")) {
            refitTextForSingleline(text, textViewWidth);
        }else{
            float textSize;

            float low = 0;
            // The upper bound is the current size, but at least 10sp. The search keeps growing
            // while the laid-out rect still passes isContains.
            float high = textview.getTextSize();
            float hint = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                    textview.getResources().getDisplayMetrics());

            high = Math.max(high, hint);
            textSize = 0;
            RectF newRect = new RectF();
            while ((high - low) > 0.5f) {
                textSize = (low + high) / 2.0f;
                paint.setTextSize(textSize);

                float[] spacingmultAndSpacingadd = new float[2];
                CompatUtil.generateSpacingmultAndSpacingadd(spacingmultAndSpacingadd, textview);
                staticLayout = generateStaticLayout(text,paint,textViewWidth,Layout.Alignment.ALIGN_CENTER,spacingmultAndSpacingadd[0],spacingmultAndSpacingadd[1],true);
                newRect.bottom = staticLayout.getHeight();
                newRect.right = getMaxWidth(staticLayout);
                newRect.offsetTo(0, 0);

                if (!isContains(newRect)) {
                    high = textSize;
                } else {
                    low = textSize;
                }
            }
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void refitText(CharSequence text) {
        // Empty text or an empty space rect clears the layout, so nothing stale is measured.
        int targetWidth = (int)availableSpaceRect.right;
        if (TextUtils.isEmpty(text) || availableSpaceRect.isEmpty()) {
            this.staticLayout = null;
            return;
        }

        float maxTextSize;
        float low = 0;
        float high = 0;
        float size = 0;
        int SDK_INT = Build.VERSION.SDK_INT;
        // On API 19 and 20 the maximum size is forced and max-size mode is switched on.
        if (SDK_INT >= 19 && SDK_INT < 21) {
            maxTextSize = MAX_TEXTSIZE;
            setUseMaxSize(true);
        }else{
            maxTextSize = getMaxTextSize();
        }
        
        RectF newRect = new RectF();
        // When the max size fits, the text is drawn into a bitmap background. A new bitmap is made
        // only when the view has no background, so later refits keep the first one.
        if (isUseMaxSize() && testSize(newRect,maxTextSize,text,targetWidth)) {
            if (textview.getBackground() == null) {
                TextBoxDrawable drawable = new TextBoxDrawable();
                drawable.setText(text);
                drawable.setSize((int)availableSpaceRect.right, (int)availableSpaceRect.bottom);
                drawable.setTypeface(textview.getTypeface());
                drawable.setFillColor(getTextColor());
                drawable.setStrokeColor(getTextStrokeColor());
                drawable.setStrokeJoin(Paint.Join.ROUND);
                drawable.setFakeBoldText(false);
                ((AutoScaleTextView)textview).setScaleByDrawable(true);
                textview.setBackgroundDrawable(new BitmapDrawable(getImageAligned(drawable,(int)availableSpaceRect.right,
                        (int)availableSpaceRect.bottom)));
            }
            ((AutoScaleTextView)textview).setMeasureDimension((int)availableSpaceRect.right, (int)availableSpaceRect.bottom);

        }else{
            ((AutoScaleTextView)textview).setScaleByDrawable(false);
            textview.setBackgroundDrawable(null);
            high = getMaxTextSize();
            paint.set(textview.getPaint());
            while ((high - low) > 0.5f) {
                size = (low + high) / 2.0f;
                if (testSize(newRect,size,text,targetWidth)) {
                    low = size;
                } else {
                    high = size;
                }
            }
            
            // Steps the last midpoint down 1px at a time until it passes; the size applied is then
            // 1px smaller again.
            while (!testSize(newRect,size,text,targetWidth)) {
                size -= 1.0f;
            }
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 1.0f);
        }
    }
    
    /**
     * Widens w with MathUtil.align2(w, 16) and scales h by the same ratio. For example, if w = 300
     * aligns to 320, the ratio is about 1.067 and h = 150 becomes 160.
     */
    private Bitmap getImageAligned(Drawable drawable, int w, int h) {
        int aligned_w = MathUtil.align2(w, 16);
        float wr = (float)aligned_w / (float)w;
        int aligned_h = Math.round(h * wr);

        return rasterize(drawable, aligned_w, aligned_h);
    }
    
    /**
     * Every call allocates a new ARGB_8888 bitmap that belongs to the caller. save and restore
     * keep the shared canvas state from leaking between calls.
     */
    public Bitmap rasterize(Drawable drawable, int w, int h){

        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        _Canvas.setBitmap(out);

        drawable.setBounds(0, 0, w, h);

        int state = _Canvas.save();

        drawable.draw(_Canvas);

        _Canvas.restoreToCount(state);

        return out;
    }

    /**
     * The base is 1dp. Above 27sp it grows by 1/15 for each extra sp; for example, 42sp gives 1 +
     * 15/15 = 2, so 2dp. On API 19 and lower with input over 256px the result is divided by 5.
     */
    private float getStrokeWidth(float textOnly) {
        int ps = px2sp(textview.getContext(), textOnly);
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, textview.getResources().getDisplayMetrics());
        if (ps > 27) {
            float i = ps - 27;
            float j = i/15;
            float temp = 1 + j;
            strokeWidth = strokeWidth*temp;
            int sdk = Build.VERSION.SDK_INT; // 19为4.4
            if (sdk <= 19 && textOnly > 256) {
                strokeWidth = strokeWidth / 5.0f;
            }
        }
        return strokeWidth;
    }

    /**
     * Adding 0.5 rounds to the nearest whole sp; for example, 90px at scaledDensity 3 gives 30.
     */
    public int px2sp(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;  
        return (int) (pxValue / scale + 0.5f);  
    } 
}
