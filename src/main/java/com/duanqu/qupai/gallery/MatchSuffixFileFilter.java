/*
 * Accepts a File when its last name segment, not its full path, ends with the suffix, compared
 * case-sensitively.
 */
package com.duanqu.qupai.gallery;

import java.io.File;
import java.io.FileFilter;

public class MatchSuffixFileFilter implements FileFilter{

    public MatchSuffixFileFilter(String suffix){
        _Suffix = suffix;
    }
    private final String _Suffix ;
    @Override
    public boolean accept(File pathname) {
        return pathname.getName().endsWith(_Suffix);
    }
}
