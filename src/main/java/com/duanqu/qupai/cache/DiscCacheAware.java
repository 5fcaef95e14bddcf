/*
 * Contract for a disc cache that maps URI keys to files and can be cleared.
 */
package com.duanqu.qupai.cache;

import java.io.File;

public interface DiscCacheAware {

    void clear();

    void clear(long freeSpace);

    File get(String imageUri);

    void put(String imageUri, File imageFile);

    boolean isFileExists(String imageUri);
}
