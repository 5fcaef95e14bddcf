package com.duanqu.qupai.utils;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtil {

    private static final int[] sLocation = new int[2];

    /**
     * Reads the view's position on screen; getX and getY give it until the next call. UI
     * thread only.
     */
    public static void setLocationOnScreen(View view) {
        view.getLocationOnScreen(sLocation);
    }

    public static int getX() {
        return sLocation[0];
    }

    public static int getY() {
        return sLocation[1];
    }

    /**
     * Raises the view above its siblings and lays the parent out again, which older platforms
     * don't do by themselves.
     */
    public static void bringToFront(View view) {
        view.bringToFront();
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            parent.requestLayout();
            parent.invalidate();
        }
    }

    /**
     * Sets the action bar background; toggling the title makes the bar redraw it at once.
     */
    public static void setBackgroundDrawable(ActionBar actionBar, Drawable drawable) {
        actionBar.setBackgroundDrawable(drawable);
        boolean showTitle = (actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0;
        actionBar.setDisplayShowTitleEnabled(!showTitle);
        actionBar.setDisplayShowTitleEnabled(showTitle);
    }
}
