package com.duanqu.qupai.widget.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * Floating action button: slides out below the bottom edge when hidden and back when shown.
 */
public class ActionButton extends ImageButton {

    private static final int ANIMATION_DURATION = 200;

    private boolean _Hidden;

    public ActionButton(Context context) {
        super(context);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isHidden() {
        return _Hidden;
    }

    public void hide() {
        if (_Hidden) {
            return;
        }
        _Hidden = true;
        int distance = getHeight() + getBottomMargin();
        animate().translationY(distance).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (_Hidden) {
                    setVisibility(View.INVISIBLE);
                }
            }
        }).start();
    }

    public void show() {
        if (!_Hidden) {
            return;
        }
        _Hidden = false;
        setVisibility(View.VISIBLE);
        animate().translationY(0).setDuration(ANIMATION_DURATION).withEndAction(null).start();
    }

    private int getBottomMargin() {
        if (getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams) {
            return ((android.view.ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
        }
        return 0;
    }
}
