package com.duanqu.qupai.crashmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * What a crash report says about the app and the device, read once from the context.
 */
public class CrashManagerConstants {

    /**
     * Directory the reports are written to.
     */
    public static String FILES_PATH;
    public static String APP_PACKAGE;
    public static String APP_VERSION;
    public static int APP_VERSION_CODE;
    public static String ANDROID_VERSION;
    public static String PHONE_MODEL;
    public static String PHONE_MANUFACTURER;

    public static void loadFromContext(Context context) {
        ANDROID_VERSION = Build.VERSION.RELEASE;
        PHONE_MODEL = Build.MODEL;
        PHONE_MANUFACTURER = Build.MANUFACTURER;
        APP_PACKAGE = context.getPackageName();

        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        FILES_PATH = dir.getAbsolutePath();

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            APP_VERSION = info.versionName;
            APP_VERSION_CODE = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            APP_VERSION = null;
            APP_VERSION_CODE = 0;
        }
    }
}
