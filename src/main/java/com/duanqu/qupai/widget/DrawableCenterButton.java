package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A left-aligned button whose left drawable and text are drawn centred together as one group.
 * Without a left drawable it draws as a plain button (its own gravity).
 */
public class DrawableCenterButton extends Button {

    public DrawableCenterButton(Context context) {
        super(context);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            int saveCount = canvas.save();
            canvas.translate((getWidth() - bodyWidth) / 2 - getPaddingLeft(), 0);
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }
}
