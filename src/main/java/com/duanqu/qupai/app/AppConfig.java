package com.duanqu.qupai.app;

import android.content.Context;

import com.duanqu.qupai.utils.FileUtil;

import java.io.File;

/**
 * App-wide settings and the places of the app's files; the path getters are those of FileUtil.
 */
public class AppConfig {

    /** A release build: debugging controls stay hidden. */
    public static boolean isRelease = true;

    /**
     * Set for the next upload started on a 2G network: it waits in the queue instead of
     * uploading. Cleared once that upload has been handled.
     */
    public static boolean twoGNetIsNotUpload = false;

    /** Global setting that keeps the resource version whose tips were shown. */
    public static final String PREF_RES_TIPS_VERSION_KEY = "res_tips_version";

    public static final String DEFAULT_SDPATH = FileUtil.DEFAULT_SDPATH;

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getAppConfig() {
        return INSTANCE;
    }

    /**
     * The partial download file of a video, by its video id.
     */
    public static String getTempFileName(String vid) {
        File dir = new File(DEFAULT_SDPATH, "videotmp");
        dir.mkdirs();
        return new File(dir, vid + ".tmp").getAbsolutePath();
    }

    public String getDEFAULT_SAVE_USERINFO_PATH(Context context) {
        return FileUtil.getDEFAULT_SAVE_USERINFO_PATH(context);
    }

    public String getDEFAULT_MUSIC_PATH(Context context) {
        return FileUtil.getDEFAULT_MUSIC_PATH(context);
    }

    /**
     * The file that keeps the queue of videos not uploaded yet.
     */
    public String getDEFAULT_SAVE_UNUPLOAD_PATH(Context context) {
        return new File(context.getFilesDir(), "unupload").getAbsolutePath();
    }
}
