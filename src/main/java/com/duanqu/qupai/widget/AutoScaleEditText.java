package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The editable text of a caption: its text can have an outline, and the measure listener hears
 * each new size so the text can be fitted again.
 */
public class AutoScaleEditText extends EditText {

    private float mStrokeWidth;
    private int mStrokeColor;
    private AutoScaleTextView.OnMeasureListener mOnMeasureListener;

    public AutoScaleEditText(Context context) {
        super(context);
    }

    public AutoScaleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScaleEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStroke(float width, int color) {
        mStrokeWidth = width;
        mStrokeColor = color;
        invalidate();
    }

    public void setStroke(int color) {
        mStrokeColor = color;
        invalidate();
    }

    public float getTextStrokeWidth() {
        return mStrokeWidth;
    }

    public void setOnMeasureListener(AutoScaleTextView.OnMeasureListener listener) {
        mOnMeasureListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnMeasureListener != null) {
            mOnMeasureListener.onMeasure(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextStroke.drawOutline(this, canvas, mStrokeWidth, mStrokeColor);
        super.onDraw(canvas);
    }
}
