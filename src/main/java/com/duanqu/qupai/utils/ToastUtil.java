package com.duanqu.qupai.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.duanqu.qupai.R;

/**
 * Short messages for the user. showToast makes a new toast each call; showToastCanCancel reuses
 * one toast, so a new message replaces the one still showing instead of queueing behind it.
 */
public class ToastUtil {

    private static Toast sCancelableToast;

    public static void showToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, int resId, int gravity) {
        Toast toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showToast(Context context, String text, int duration, int gravity) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Resource form with the gravity before the duration.
     */
    public static void showToast(Context context, int resId, int gravity, int duration) {
        showToast(context, context.getString(resId), duration, gravity);
    }

    public static void showToastCanCancel(Context context, String text, int duration, int gravity) {
        if (sCancelableToast != null) {
            sCancelableToast.cancel();
        }
        sCancelableToast = Toast.makeText(context.getApplicationContext(), text, duration);
        sCancelableToast.setGravity(gravity, 0, 0);
        sCancelableToast.show();
    }

    /**
     * Tells the user that the chosen MV is locked and must be unlocked before the video can be
     * exported with it.
     */
    public static void showMVLockedToast(Activity activity) {
        showToast(activity, R.string.toast_mv_locked, Gravity.CENTER, Toast.LENGTH_LONG);
    }
}
