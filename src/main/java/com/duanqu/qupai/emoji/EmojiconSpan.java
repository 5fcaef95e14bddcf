package com.duanqu.qupai.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws the picture of an emoji in place of its characters, size pixels square, on the text's
 * baseline.
 */
public class EmojiconSpan extends DynamicDrawableSpan {

    private final Context _Context;
    private final int _ResourceId;
    private final int _Size;
    private Drawable _Drawable;

    public EmojiconSpan(Context context, int resourceId, int size) {
        super(ALIGN_BASELINE);
        _Context = context;
        _ResourceId = resourceId;
        _Size = size;
    }

    @Override
    public Drawable getDrawable() {
        if (_Drawable == null) {
            _Drawable = _Context.getResources().getDrawable(_ResourceId);
            _Drawable.setBounds(0, 0, _Size, _Size);
        }
        return _Drawable;
    }
}
