package com.duanqu.qupai.utils;

/**
 * Four-character codes packed little-endian: the first character is the lowest byte.
 */
public class FourCC {

    public static int getValue(String code) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (code.charAt(i) & 0xff) << (8 * i);
        }
        return value;
    }
}
