package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress mark: a grey ring with an arc from the top, clockwise, for the progress out of
 * 100.
 */
public class CircleProgressBar extends View {

    public static final int MAX = 100;

    private int mProgress;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final boolean mFillSector;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    protected CircleProgressBar(Context context, AttributeSet attrs, boolean fillSector) {
        super(context, attrs);
        mFillSector = fillSector;
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mTrackPaint.setColor(0x66FFFFFF);
        mTrackPaint.setStyle(fillSector ? Paint.Style.FILL : Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mProgressPaint.setColor(Color.WHITE);
        mProgressPaint.setStyle(fillSector ? Paint.Style.FILL : Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mFillSector ? 0 : mTrackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mOval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(mOval, mTrackPaint);
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, mFillSector, mProgressPaint);
    }
}
