/*
 * Declares native helpers to grab a video frame into ints and join MP4 files.
 */
package com.duanqu.qupai.media;

public class VideoUtil {
    public static native int getThumbnail(String url, int width, int height, int[] data);

    public static native int joinMp4(String[] urls, String path);
}
