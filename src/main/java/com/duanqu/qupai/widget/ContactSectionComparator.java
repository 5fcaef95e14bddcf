package com.duanqu.qupai.widget;

import java.util.Comparator;

/**
 * Orders section labels as strings: "A" to "Z", then "{" (the section of names that begin with no
 * letter).
 */
public class ContactSectionComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }
}
