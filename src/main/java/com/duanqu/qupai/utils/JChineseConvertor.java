package com.duanqu.qupai.utils;

import android.content.Context;
import android.icu.text.Transliterator;

/**
 * Converts Chinese text between the simplified and the traditional script, through the
 * platform's ICU transliterators.
 */
public class JChineseConvertor {

    private static JChineseConvertor sInstance;

    private final Transliterator _S2T;
    private final Transliterator _T2S;

    private JChineseConvertor() {
        _S2T = Transliterator.getInstance("Hans-Hant");
        _T2S = Transliterator.getInstance("Hant-Hans");
    }

    public static synchronized JChineseConvertor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JChineseConvertor();
        }
        return sInstance;
    }

    public String s2t(String text) {
        return text == null ? null : _S2T.transliterate(text);
    }

    public String t2s(String text) {
        return text == null ? null : _T2S.transliterate(text);
    }
}
