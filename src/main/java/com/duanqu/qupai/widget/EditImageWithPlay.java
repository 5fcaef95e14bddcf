package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The edit overlay of an animated sticker: its content view shows the sticker's frames as they
 * play, and can be moved, turned and scaled by its handles.
 */
public class EditImageWithPlay extends ContentEditOverlay {

    public EditImageWithPlay(Context context) {
        this(context, null);
    }

    public EditImageWithPlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditImageWithPlay(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
}
