/*
 * Builds file paths for videos, images and a GIF under a qupai_video folder on external storage.
 * Names are stamped with the current time. Each path method goes through getDoneVideoPath, which
 * creates the folder on demand.
 */
package com.duanqu.qupai.app;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class PublisherComponent {

    public static final String DIR_NAME = "qupai_video";
    private static final String INCOMING_DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";
    private static final String OUTGOING_DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS";

    public static File getDoneVideoPath() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + DIR_NAME);
        if (!dir.exists()) {
            // Created here so every path built below has an existing parent folder.
            dir.mkdirs();
        }
        return dir;
    }

    public static String newOutgoingFilePath() {
        // Outgoing names include milliseconds. Incoming names stop at seconds, so two incoming
        // calls within one second give the same path.
        String str = new SimpleDateFormat(OUTGOING_DATE_FORMAT).format(new Date());
        String videoName = getDoneVideoPath() + File.separator + "video_" + str + ".mp4";

        return videoName;
    }

    public static String newIncomingFilePath() {

        return newIncomingFilePath(0);

    }

    public static String newIncomingFilePath(int type) {

        String str = new SimpleDateFormat(INCOMING_DATE_FORMAT).format(new Date());
        // A type of 0 gives an "lv.mp4" suffix; any other value gives "lv.jpg".
        String path = getDoneVideoPath() + File.separator + "video_" + str + (type == 0 ? "lv.mp4" : "lv.jpg");

        return path;
    }

    public static String newOutgoingGifFilePath() {

        // A fixed name, so every call returns the same file path.
        String videoName = getDoneVideoPath() + File.separator + "share_gif.gif";

        return videoName;
    }
}
