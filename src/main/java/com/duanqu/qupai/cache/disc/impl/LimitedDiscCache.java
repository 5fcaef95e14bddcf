package com.duanqu.qupai.cache.disc.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A folder cache with a limit: when the files put in weigh more than the limit, the least
 * recently used ones are deleted. Reading a file counts as use.
 */
abstract class LimitedDiscCache extends UnlimitedDiscCache {

    private final long limit;
    private final Map<File, Long> usage = new HashMap<File, Long>();
    private long total;
    private boolean scanned;

    LimitedDiscCache(File cacheDir, long limit) {
        super(cacheDir);
        this.limit = limit;
    }

    protected abstract long weigh(File file);

    private void scan() {
        if (scanned) {
            return;
        }
        scanned = true;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    usage.put(f, f.lastModified());
                    total += weigh(f);
                }
            }
        }
    }

    @Override
    public synchronized File get(String imageUri) {
        scan();
        File file = super.get(imageUri);
        if (usage.containsKey(file)) {
            long now = System.currentTimeMillis();
            usage.put(file, now);
            file.setLastModified(now);
        }
        return file;
    }

    @Override
    public synchronized void put(String imageUri, File imageFile) {
        scan();
        super.put(imageUri, imageFile);
        File file = super.get(imageUri);
        if (!file.exists()) {
            return;
        }
        if (!usage.containsKey(file)) {
            total += weigh(file);
        }
        usage.put(file, System.currentTimeMillis());
        while (total > limit && usage.size() > 1) {
            File oldest = null;
            for (Map.Entry<File, Long> e : usage.entrySet()) {
                if (!e.getKey().equals(file) && (oldest == null || e.getValue() < usage.get(oldest))) {
                    oldest = e.getKey();
                }
            }
            if (oldest == null) {
                break;
            }
            total -= weigh(oldest);
            usage.remove(oldest);
            oldest.delete();
        }
    }

    @Override
    public synchronized void clear() {
        super.clear();
        usage.clear();
        total = 0;
    }

    @Override
    public synchronized void clear(long freeSpace) {
        super.clear(freeSpace);
        usage.clear();
        total = 0;
        scanned = false;
    }
}
