/*
 * Reads the UMENG_CHANNEL value from the application meta-data in the manifest. Advanced settings
 * are enabled only when that channel is "internal".
 */
package com.duanqu.qupai.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BuildInfo {

    public static final String CHANNEL_INTERNAL = "internal";

    private static Bundle getMetaData(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try{
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch ( PackageManager.NameNotFoundException e) {
            // The app is looking up its own package, so this lookup is treated as one that cannot
            // fail.
            throw new AssertionError(e);
        }
        return pi.applicationInfo.metaData;
    }

    public static String getChannel(Context context) {
        return getMetaData(context)
                .getString("UMENG_CHANNEL");
    }

    public static boolean hasAdvancedSettings(Context context) {
        // Calling equals on the constant gives false rather than throwing when the channel string
        // is null.
        return CHANNEL_INTERNAL.equals(getChannel(context));
    }

}
