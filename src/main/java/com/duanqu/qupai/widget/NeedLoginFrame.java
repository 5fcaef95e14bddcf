/*
 * A FrameLayout with no behaviour of its own; its constructors only forward to the framework for
 * code or XML inflation.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NeedLoginFrame extends FrameLayout {
    public NeedLoginFrame(Context context) {
        super(context);
    }

    public NeedLoginFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
