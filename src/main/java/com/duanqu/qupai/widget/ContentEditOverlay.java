package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An edit overlay whose content is its child with id android.R.id.content, of the size set by
 * setContentWidth/Height; the other children (handles) follow the content's corners.
 */
abstract class ContentEditOverlay extends AbstractEditOverlay {

    private View mContentView;
    private int mContentWidth;
    private int mContentHeight;

    ContentEditOverlay(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = findViewById(android.R.id.content);
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    public int getContentWidth() {
        return mContentWidth;
    }

    @Override
    public int getContentHeight() {
        return mContentHeight;
    }

    @Override
    public void setContentWidth(int value) {
        mContentWidth = value;
        requestLayout();
    }

    @Override
    public void setContentHeight(int value) {
        mContentHeight = value;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (mContentView != null) {
            mContentView.measure(
                    View.MeasureSpec.makeMeasureSpec(mContentWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(mContentHeight, View.MeasureSpec.EXACTLY));
        }
    }
}
