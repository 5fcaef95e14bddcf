package com.duanqu.qupai.ui.live.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView that, once given the video's size, measures itself to the largest size of that
 * aspect ratio fitting the space it gets. Without a ratio it measures as a plain SurfaceView.
 */
public class AspectRatioSurfaceView extends SurfaceView {

    private int mRatioWidth;
    private int mRatioHeight;

    public AspectRatioSurfaceView(Context context) {
        super(context);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sizes of zero or less clear the ratio.
     */
    public void setAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            mRatioWidth = 0;
            mRatioHeight = 0;
        } else {
            mRatioWidth = width;
            mRatioHeight = height;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // E.g. 1080x1920 for a 640x480 video gives 1080x810.
        if ((long) width * mRatioHeight < (long) height * mRatioWidth) {
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        } else {
            setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        }
    }
}
