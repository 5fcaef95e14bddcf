package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView in which one part of the text (setClickableText, e.g. a count) is highlighted and
 * works as a link to the view's click listener.
 */
public class PartClickableTextView extends TextView {

    private static final int LINK_COLOR = 0xFFFF6600;

    public PartClickableTextView(Context context) {
        super(context);
    }

    public PartClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartClickableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Makes the first occurrence of part in the current text clickable.
     */
    public void setClickableText(String part) {
        CharSequence text = getText();
        if (text == null || part == null || part.length() == 0) {
            return;
        }
        int start = text.toString().indexOf(part);
        if (start < 0) {
            return;
        }
        SpannableString spannable = new SpannableString(text.toString());
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // the view has already posted its own click for this tap
                cancelPendingInputEvents();
                performClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(LINK_COLOR);
                ds.setUnderlineText(false);
            }
        }, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannable);
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }
}
