package com.duanqu.qupai.utils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class StringUtil {

    public static String join(String separator, String[] items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /**
     * Decodes the bytes up to the first NUL (C string) or to the end.
     */
    public static String decodeString(byte[] data, Charset charset) {
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return charset.decode(ByteBuffer.wrap(data, 0, len)).toString();
    }
}
