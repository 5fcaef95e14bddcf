package com.duanqu.qupai.cache.disc.impl;

import com.duanqu.qupai.cache.DefaultConfigurationFactory;
import com.duanqu.qupai.cache.DiscCacheAware;
import com.duanqu.qupai.cache.naming.FileNameGenerator;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files in one folder, named by a FileNameGenerator from their keys, kept until cleared.
 */
public class UnlimitedDiscCache implements DiscCacheAware {

    protected final File cacheDir;
    private final FileNameGenerator fileNameGenerator;

    public UnlimitedDiscCache(File cacheDir) {
        this(cacheDir, DefaultConfigurationFactory.createFileNameGenerator());
    }

    public UnlimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
        cacheDir.mkdirs();
    }

    /**
     * Where the file of the key lies; it need not exist.
     */
    @Override
    public File get(String imageUri) {
        return new File(cacheDir, fileNameGenerator.generate(imageUri));
    }

    /**
     * Takes the file in for the key, moving it into place when it lies elsewhere.
     */
    @Override
    public void put(String imageUri, File imageFile) {
        File target = get(imageUri);
        if (!target.equals(imageFile) && imageFile.exists()) {
            target.delete();
            imageFile.renameTo(target);
        }
    }

    @Override
    public boolean isFileExists(String imageUri) {
        return get(imageUri).exists();
    }

    @Override
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Deletes the least recently used files until freeSpace bytes are freed or none is left.
     */
    @Override
    public void clear(long freeSpace) {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
            }
        });
        long freed = 0;
        for (File f : files) {
            if (freed >= freeSpace) {
                break;
            }
            if (f.isFile()) {
                long size = f.length();
                if (f.delete()) {
                    freed += size;
                }
            }
        }
    }
}
