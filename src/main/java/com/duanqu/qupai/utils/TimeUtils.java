package com.duanqu.qupai.utils;

import java.util.TimeZone;

public class TimeUtils {

    /**
     * The default time zone as an offset, e.g. "GMT+08:00".
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getOffset(System.currentTimeMillis()) / 60000;
        char sign = offset < 0 ? '-' : '+';
        offset = Math.abs(offset);
        return String.format("GMT%c%02d:%02d", sign, offset / 60, offset % 60);
    }
}
