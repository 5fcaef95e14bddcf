package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The edit overlay of a caption without image: once editing is completed its handles and frame
 * hide and only the text shows.
 */
public class TextOnlyEditOverlay extends ContentEditOverlay {

    public TextOnlyEditOverlay(Context context) {
        this(context, null);
    }

    public TextOnlyEditOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextOnlyEditOverlay(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public void setEditCompleted(boolean editCompleted) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != getContentView()) {
                child.setVisibility(editCompleted ? View.GONE : View.VISIBLE);
            }
        }
        setDottedFrameActivied(!editCompleted);
        requestLayout();
    }
}
