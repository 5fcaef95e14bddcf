package com.duanqu.qupai.media;

/**
 * Range of the luma and chroma values of a video; value is the code the native side uses, as
 * MediaFormat maps it.
 */
public enum ColorRange {
    UNSPECIFIED(0),
    /**
     * Limited (TV) range, 16-235.
     */
    MPEG(1),
    /**
     * Full range, 0-255.
     */
    JPEG(2);

    public final int value;

    ColorRange(int value) {
        this.value = value;
    }
}
