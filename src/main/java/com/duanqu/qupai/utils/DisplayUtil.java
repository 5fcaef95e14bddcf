package com.duanqu.qupai.utils;

import android.content.Context;
import android.view.WindowManager;

public class DisplayUtil {

    /**
     * The rotation of the default display, one of the Surface.ROTATION_* values.
     */
    public static int getDisplayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }
}
