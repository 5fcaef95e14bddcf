package com.duanqu.qupai.utils;

/**
 * Matching for the section index of the friend lists: a value belongs to a section when it
 * starts with the section's letter, case ignored; "#" stands for every value that starts with a
 * digit.
 */
public class StringMatcher {

    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null || keyword.length() > value.length()) {
            return false;
        }
        if (keyword.equals("#")) {
            return value.length() > 0 && Character.isDigit(value.charAt(0));
        }
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
