package com.duanqu.qupai.quirks;

/**
 * Values of the quirks for this device.
 */
public class QuirksStorage {

    public static Object get(Quirk quirk) {
        return quirk.defaultValue;
    }

    public static boolean getBoolean(Quirk quirk) {
        return (Boolean) get(quirk);
    }

    public static int getInteger(Quirk quirk) {
        return (Integer) get(quirk);
    }
}
