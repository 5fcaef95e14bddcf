/*
 * Defines bit fields for packing a pixel format description into one int, and the values each
 * field can take. Format and type take 8 bits each. Layout, subsampling, color space and range
 * take 2 bits each. Together they use 24 bits, starting at bit 0.
 */
package com.duanqu.qupai.media;

public class PixelFormatDescription {
    public static final int BIT_SIZE_FORMAT = 8;
    public static final int BIT_SIZE_TYPE = 8;
    public static final int BIT_SIZE_LAYOUT = 2;
    public static final int BIT_SIZE_SUBSAMPLING = 2;
    public static final int BIT_SIZE_COLOR_SPACE = 2;
    public static final int BIT_SIZE_RANGE = 2;

    public static final int SHIFT_FORMAT = 0;
    /**
     * Each shift is the previous shift plus that field's width, so the fields never overlap:
     * format starts at 0, type at 8, layout at 16, subsampling at 18, color space at 20 and range
     * at 22.
     */
    public static final int SHIFT_TYPE = SHIFT_FORMAT + BIT_SIZE_FORMAT;
    public static final int SHIFT_LAYOUT = SHIFT_TYPE + BIT_SIZE_TYPE;
    public static final int SHIFT_SUBSAMPLING = SHIFT_LAYOUT + BIT_SIZE_LAYOUT;
    public static final int SHIFT_COLOR_SPACE = SHIFT_SUBSAMPLING +
            BIT_SIZE_SUBSAMPLING;
    public static final int SHIFT_RANGE = SHIFT_COLOR_SPACE +
            BIT_SIZE_COLOR_SPACE;
    /**
     * Equals 24, the total number of bits used.
     */
    public static final int SHIFT_MAX =
            SHIFT_RANGE + BIT_SIZE_RANGE;

    /**
     * Example: packed RGBA with U8 and every other field 0 encodes to 2.
     */
    public static final int FORMAT_YCbCr = 0;
    public static final int FORMAT_YCrCb = 1;
    public static final int FORMAT_RGBA = 2;
    public static final int FORMAT_BGRA = 3;
    public static final int FORMAT_ARGB = 4;
    public static final int FORMAT_ABGR = 5;

    public static final int TYPE_U8 = 0;
    public static final int TYPE_F16 = 1;

    public static final int LAYOUT_PACKED = 0;
    public static final int LAYOUT_PLANAR = 1;
    public static final int LAYOUT_PACKED_CHROMA = 2;

    /**
     * Example: planar YCbCr with 4:2:0, BT601 and TV range packs to
     * (1<<16)|(3<<18)|(2<<20)|(2<<22) = 11337728.
     */
    public static final int SUBSAMPLING_NONE = 0;
    public static final int SUBSAMPLING_444 = 1;
    public static final int SUBSAMPLING_422 = 2;
    public static final int SUBSAMPLING_420 = 3;

    public static final int COLOR_SPACE_NONE = 0;
    public static final int COLOR_SPACE_SRGB = 1;
    public static final int COLOR_SPACE_BT601 = 2;
    public static final int COLOR_SPACE_BT709 = 3;

    public static final int RANGE_NONE = 0;
    public static final int RANGE_PC = 1;
    public static final int RANGE_TV = 2;
}
