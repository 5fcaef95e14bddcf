package com.duanqu.qupai.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Conversions between dp, sp and pixels. The forms without a context use the display metrics of
 * the system resources, which describe the same screen.
 */
public class DensityUtil {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        return dip2px(metrics().density, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dip2px(context.getResources().getDisplayMetrics().density, dp);
    }

    /**
     * dp to pixels at the given density scale.
     */
    public static int dip2px(float scale, float dp) {
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dip(float px) {
        return (int) (px / metrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getActualScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getActualScreenHeight() {
        return metrics().heightPixels;
    }
}
