package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager; the current page's dot is filled.
 */
public class CirclePagerSlidingTabStrip extends View {

    private ViewPager mPager;
    private int mCurrentPage;
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    public CirclePagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public CirclePagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mFillPaint.setColor(Color.WHITE);
        mStrokePaint.setColor(Color.GRAY);
        mStrokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mCurrentPage = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                invalidate();
            }
        });
        // The width follows the page count, so a strip measured before it had a pager is sized again.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
        int width = (int) (count * mRadius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        int count = mPager.getAdapter().getCount();
        float spacing = mRadius * 4;
        float startX = (getWidth() - count * spacing) / 2 + spacing / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * spacing;
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mFillPaint : mStrokePaint);
        }
    }
}
