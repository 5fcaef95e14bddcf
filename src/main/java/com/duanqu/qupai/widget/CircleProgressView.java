package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round progress mark filled as a pie: the sector from the top, clockwise, shows the progress
 * out of 100.
 */
public class CircleProgressView extends CircleProgressBar {

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
