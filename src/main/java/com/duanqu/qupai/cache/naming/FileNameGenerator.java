package com.duanqu.qupai.cache.naming;

/**
 * The same key must always give the same name, or cached files cannot be found again.
 */
public interface FileNameGenerator {

    /** Generates a file name for the image defined by URI */
    String generate(String imageUri);
}
