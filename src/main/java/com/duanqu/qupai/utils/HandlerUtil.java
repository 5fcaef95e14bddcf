package com.duanqu.qupai.utils;

import android.os.Build;
import android.os.Handler;

public class HandlerUtil {

    /**
     * Ends the handler's looper after the messages already due have run.
     */
    public static void quitSafely(Handler handler) {
        if (Build.VERSION.SDK_INT >= 18) {
            handler.getLooper().quitSafely();
        } else {
            handler.getLooper().quit();
        }
    }
}
