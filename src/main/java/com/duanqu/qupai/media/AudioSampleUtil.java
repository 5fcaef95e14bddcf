package com.duanqu.qupai.media;

import java.nio.ShortBuffer;

public class AudioSampleUtil {

    /**
     * Peak absolute value of the 16-bit samples from position to limit, 0 to 32768. The buffer
     * position is left as it was.
     */
    public static int getAmplitude(ShortBuffer samples) {
        int max = 0;
        for (int i = samples.position(); i < samples.limit(); i++) {
            int v = Math.abs(samples.get(i));
            if (v > max) {
                max = v;
            }
        }
        return max;
    }
}
