package com.duanqu.qupai.utils;

import android.net.Uri;

/**
 * Typed reads of query parameters; a missing or unparsable value gives the default.
 */
public class UriUtil {

    public static int getQueryI(Uri uri, String key, int defaultValue) {
        String value = uri.getQueryParameter(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getQueryB(Uri uri, String key, boolean defaultValue) {
        String value = uri.getQueryParameter(key);
        if (value == null) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value);
    }

    public static <E extends Enum<E>> E getQueryE(Uri uri, String key, E defaultValue) {
        String value = uri.getQueryParameter(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(defaultValue.getDeclaringClass(), value);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }
}
