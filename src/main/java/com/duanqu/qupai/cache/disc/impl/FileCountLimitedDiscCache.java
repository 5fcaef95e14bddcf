package com.duanqu.qupai.cache.disc.impl;

import java.io.File;

/**
 * Keeps at most maxFileCount files.
 */
public class FileCountLimitedDiscCache extends LimitedDiscCache {

    public FileCountLimitedDiscCache(File cacheDir, int maxFileCount) {
        super(cacheDir, maxFileCount);
    }

    @Override
    protected long weigh(File file) {
        return 1;
    }
}
