/*
 * Logs a throwable with its own message under the tag ImageZoomCrop.
 */
package com.duanqu.crop.view.util;

import android.util.Log;

public class L {
    public static void e(Throwable throwable) {
        Log.e("ImageZoomCrop", throwable.getMessage(), throwable);
    }
}
