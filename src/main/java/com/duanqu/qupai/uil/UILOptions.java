package com.duanqu.qupai.uil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shared image display options: LOCAL for pictures already on the device (kept in memory only),
 * DISK for pictures from the network (kept in memory and on disk).
 */
public class UILOptions {

    public static final DisplayImageOptions LOCAL = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .build();

    public static final DisplayImageOptions DISK = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
