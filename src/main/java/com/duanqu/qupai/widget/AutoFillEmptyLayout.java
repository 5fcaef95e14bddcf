/*
 * FrameLayout subclass with no behaviour of its own; all three constructors just forward to
 * FrameLayout, so children lay out exactly as there.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AutoFillEmptyLayout extends FrameLayout {

    public AutoFillEmptyLayout(Context context) {
        super(context);
    }

    public AutoFillEmptyLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public AutoFillEmptyLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

}
