package com.duanqu.qupai.cache.disc.impl;

import java.io.File;

/**
 * Files older than maxAge seconds are deleted when they are asked for.
 */
public class LimitedAgeDiscCache extends UnlimitedDiscCache {

    private final long maxAgeMillis;

    public LimitedAgeDiscCache(File cacheDir, int maxAge) {
        super(cacheDir);
        this.maxAgeMillis = maxAge * 1000L;
    }

    @Override
    public File get(String imageUri) {
        File file = super.get(imageUri);
        if (file.exists() && System.currentTimeMillis() - file.lastModified() > maxAgeMillis) {
            file.delete();
        }
        return file;
    }

    @Override
    public void put(String imageUri, File imageFile) {
        super.put(imageUri, imageFile);
        super.get(imageUri).setLastModified(System.currentTimeMillis());
    }
}
