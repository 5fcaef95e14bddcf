package com.duanqu.qupai.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Full-screen (immersive) mode for the recording and editing screens: the status and navigation
 * bars stay hidden and come back only for a moment on a swipe from the edge. The window resets
 * the flags when it loses focus, so they are set again each time it regains it.
 */
public class ImmersiveSupport {

    private static final int FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private static final Map<Activity, Boolean> sActivities = new WeakHashMap<Activity, Boolean>();

    /**
     * Marks the activity as immersive when the platform has the mode (4.4 and later).
     */
    public static void attachBaseContext(Activity activity, Context base) {
        if (Build.VERSION.SDK_INT >= 19) {
            sActivities.put(activity, Boolean.TRUE);
        }
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus && sActivities.containsKey(activity)) {
            activity.getWindow().getDecorView().setSystemUiVisibility(FLAGS);
        }
    }
}
