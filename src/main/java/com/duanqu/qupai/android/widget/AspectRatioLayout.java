/*
 * Measures itself at the size its parent gives, then measures itself and its children again at a
 * size that keeps the original width:height ratio. In that second pass the size at least covers
 * the first-pass area, so one side may be larger than the space given. The ratio defaults to
 * 640x480. It can be set from the qupai_originalWidth and qupai_originalHeight XML attributes or
 * later through setOriginalSize.
 */
package com.duanqu.qupai.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioLayout extends FrameLayout {

    private int _OriginalWidth = 640;
    private int _OriginalHeight = 480;

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes missing from the XML, or a null attrs from the one-argument constructor, fall
        // back to 640 and 480.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.qupai_AspectRatioLayout);
        _OriginalWidth = ta.getInteger(R.styleable.qupai_AspectRatioLayout_qupai_originalWidth, 640);
        _OriginalHeight = ta.getInteger(R.styleable.qupai_AspectRatioLayout_qupai_originalHeight, 480);
        ta.recycle();

    }

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioLayout(Context context) {
        this(context, null);
    }

    public void setOriginalSize(int width, int height) {
        _OriginalWidth = width;
        _OriginalHeight = height;
        // Asks for a new layout pass so onMeasure applies the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass only finds the size the parent allows, read back through getMeasuredWidth
        // and getMeasuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int child_count = getChildCount();
        // With no children there is nothing to fit, so the first-pass size stands.
        if ( child_count == 0) {
            return;
        }

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        final int content_width;
        final int content_height;
        // A zero width is taken from the height instead: with height 480 and a 640x480 ratio the
        // width becomes 640.
        if ( width == 0) {

            content_width = _OriginalWidth * height / _OriginalHeight;
            content_height = height;

        } else if ( height == 0) {

            content_width = width;
            content_height = _OriginalHeight * width / _OriginalWidth;

        } else {

            // scale to cover the measured area while keeping the original aspect ratio
            if ( _OriginalWidth * height > _OriginalHeight * width) {

                // Width 300 and height 300 with 640x480 give 640*300 > 480*300, so the content
                // becomes 400x300. It is wider than the area and exactly as tall.
                content_width = _OriginalWidth * height / _OriginalHeight;
                content_height = height;

            } else {

                content_width = width;
                content_height = _OriginalHeight * width / _OriginalWidth;

            }

        }

        final int width_measure_spec = MeasureSpec.makeMeasureSpec(content_width, MeasureSpec.EXACTLY);
        final int height_measure_spec = MeasureSpec.makeMeasureSpec(content_height, MeasureSpec.EXACTLY);

        // EXACTLY specs make FrameLayout take the content size as its own measured size and lay
        // out the children against it.
        super.onMeasure(width_measure_spec, height_measure_spec);
    }
}
