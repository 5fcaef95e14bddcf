package com.duanqu.qupai.media;

public class TimeUnitUtil {

    public static float nanosToSeconds(long nanos) {
        return nanos / 1e9f;
    }

    public static long secondsToNanos(float seconds) {
        return (long) (seconds * 1e9);
    }

    public static float nanosToMilliseconds(long nanos) {
        return nanos / 1e6f;
    }
}
