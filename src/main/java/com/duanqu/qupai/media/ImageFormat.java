/*
 * Holds integer codes for the two image formats, RGBA and NV21, named by this media package.
 */
package com.duanqu.qupai.media;

/**
 * 映射{@link android.graphics.ImageFormat}
 *
 */
public class ImageFormat{

    public static final int RGBA = 0x00000001;
    /**
     * 映射{@link android.graphics.ImageFormat#NV21}
     */
    public static final int NV21 = 0x00000011;
}
