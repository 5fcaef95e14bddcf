/*
 * Wraps Android calls whose availability depends on the API level. Each version-dependent helper
 * checks Build.VERSION.SDK_INT and falls back to an older call or a fixed default, so callers need
 * no checks of their own.
 */
package com.duanqu.qupai.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

public class CompatUtil {
    public static AccessibilityManager getAccessibilityManager(
            final Context context) {
        return (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Only D-pad center and Enter count as confirm keys.
     */
    public static final boolean isConfirmKey(final int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            return true;
        default:
            return false;
        }
    }

    @TargetApi(17)
    public static boolean hasRtlSupport(final Context context) {
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // RTL counts only on API 17 or later, and only when the app's supportsRtl flag is set.
            return (appInfo.flags & ApplicationInfo.FLAG_SUPPORTS_RTL) > 0;
        }

        return false;
    }

    @TargetApi(16)
    public static void generateSpacingmultAndSpacingadd(float[] lineStyle, TextView textView) {
        if(Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT){
            lineStyle[0] = textView.getLineSpacingMultiplier();
            lineStyle[1] = textView.getLineSpacingExtra();
        }else{
            lineStyle[0] = 1.0f;
            lineStyle[1] = 0f;
        }
    }

    @TargetApi(16)
    public static void removeOnGlobalLayoutListener(ViewTreeObserver treeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
            treeObserver.removeOnGlobalLayoutListener(listener);
        } else {
            // removeGlobalOnLayoutListener is the pre-16 name of the same removal.
            treeObserver.removeGlobalOnLayoutListener(listener);
        }
    }

}
