package com.duanqu.qupai.cache.disc.impl;

import java.io.File;

/**
 * Keeps at most maxCacheSize bytes.
 */
public class TotalSizeLimitedDiscCache extends LimitedDiscCache {

    public TotalSizeLimitedDiscCache(File cacheDir, int maxCacheSize) {
        super(cacheDir, maxCacheSize);
    }

    @Override
    protected long weigh(File file) {
        return file.length();
    }
}
