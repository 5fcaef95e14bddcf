package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.duanqu.qupai.emoji.EmojiconHandler;

/**
 * An EditText that shows the emoji code points typed or set as the app's emoji images, and lets
 * a listener see keys before the input method (the back key that closes the keyboard).
 */
public class EmojiconEditText extends EditText {

    public interface OnKeyPreImeListener {
        boolean onKeyPreIme(EmojiconEditText view, int keyCode, KeyEvent event);
    }

    private OnKeyPreImeListener mOnKeyPreImeListener;

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (getText() != null) {
            EmojiconHandler.addEmojis(getContext(), getText(), (int) getTextSize());
        }
    }

    public void setmOnKeyPreImeListener(OnKeyPreImeListener listener) {
        mOnKeyPreImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (mOnKeyPreImeListener != null && mOnKeyPreImeListener.onKeyPreIme(this, keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
