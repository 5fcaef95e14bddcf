package com.duanqu.qupai.recorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the recorded time of the timeline in seconds, e.g. "3.5s".
 */
public class TimelineTimeLayout extends FrameLayout {

    private TextView _Text;

    public TimelineTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView getText() {
        if (_Text == null) {
            _Text = new TextView(getContext());
            addView(_Text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return _Text;
    }

    public void setTime(int duration_ms) {
        getText().setText(String.format(Locale.US, "%.1fs", duration_ms / 1000f));
    }

    public CharSequence getTimeText() {
        return getText().getText();
    }
}
