package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a caption: its size is set by its text layout (setMeasureDimension), its text can
 * have an outline, and in drawable mode only its background (a drawable holding the text) is
 * drawn. The measure listener hears each new size so the text can be fitted again.
 */
public class AutoScaleTextView extends TextView {

    public interface OnMeasureListener {
        void onMeasure(int width, int height);
    }

    private float mStrokeWidth;
    private int mStrokeColor;
    private int mMeasureWidth;
    private int mMeasureHeight;
    private boolean mScaleByDrawable;
    private OnMeasureListener mOnMeasureListener;

    public AutoScaleTextView(Context context) {
        super(context);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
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

    public void setOnMeasureListener(OnMeasureListener listener) {
        mOnMeasureListener = listener;
    }

    public void setMeasureDimension(int width, int height) {
        if (width != mMeasureWidth || height != mMeasureHeight) {
            mMeasureWidth = width;
            mMeasureHeight = height;
            requestLayout();
        }
    }

    public void setScaleByDrawable(boolean scaleByDrawable) {
        mScaleByDrawable = scaleByDrawable;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMeasureWidth > 0 && mMeasureHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMeasureWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMeasureHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
        if (mScaleByDrawable) {
            return;
        }
        TextStroke.drawOutline(this, canvas, mStrokeWidth, mStrokeColor);
        super.onDraw(canvas);
    }
}
