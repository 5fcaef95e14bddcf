package com.duanqu.qupai.utils;

public class MathUtil {

    /**
     * Rounds value up to a multiple of align, a power of two: align2(17, 16) is 32.
     */
    public static int align2(int value, int align) {
        return (value + align - 1) & ~(align - 1);
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int signum(long value) {
        return value > 0 ? 1 : value < 0 ? -1 : 0;
    }

    /**
     * Normal density with mean 0 and deviation sigma at x.
     */
    public static float gaussian(float sigma, float x) {
        return (float) (Math.exp(-(x * x) / (2 * sigma * sigma)) / (Math.sqrt(2 * Math.PI) * sigma));
    }
}
