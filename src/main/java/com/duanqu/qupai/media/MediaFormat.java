/*
 * Plain holder for stream properties filled in by native decoders, with a mapping from the stored
 * integer color range to the ColorRange enum.
 */
package com.duanqu.qupai.media;

import com.duanqu.qupai.utils.Assert;

public class MediaFormat {
    public int videoWidth;
    public int videoHeight;
    public int videoRotation;
    private int videoColorRange;
    public int audioChannels;
    public int audioSampleRate;
    public int audioDepth;
    public long duration;

    public ColorRange getColorRange() {
        final ColorRange r;

        // Values 0, 1 and 2 map to UNSPECIFIED, MPEG and JPEG. Any other value goes through
        // Assert.fail, whose result is cast and returned.
        switch (videoColorRange) {
            case 0:
                r = ColorRange.UNSPECIFIED;
                break;
            case 1:
                r = ColorRange.MPEG;
                break;
            case 2:
                r = ColorRange.JPEG;
                break;
            default:
                r = (ColorRange) Assert.fail("invalid color range: " + videoColorRange);
                break;
        }
        return r;
    }
}
