package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.duanqu.qupai.widget.roundimageview.RoundedImageView;

/**
 * A rounded-corner image as tall as it is wide.
 */
public class RoundSquareView extends RoundedImageView {

    public RoundSquareView(Context context) {
        super(context);
    }

    public RoundSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
