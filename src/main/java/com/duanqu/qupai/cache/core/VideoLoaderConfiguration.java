package com.duanqu.qupai.cache.core;

import android.content.Context;

import com.duanqu.qupai.cache.DiscCacheAware;
import com.duanqu.qupai.cache.core.assist.QueueProcessingType;
import com.duanqu.qupai.cache.disc.impl.UnlimitedDiscCache;
import com.duanqu.qupai.cache.disc.naming.TempFileNameGenerator;

import java.io.File;

/**
 * Settings of the VideoLoader: download threads, the cache for finished files and the one for
 * files still downloading.
 */
public class VideoLoaderConfiguration {

    final int threadPriority;
    final int threadPoolSize;
    final DiscCacheAware discCache;
    final DiscCacheAware tempDiscCache;
    final QueueProcessingType tasksProcessingType;

    private VideoLoaderConfiguration(Builder b) {
        threadPriority = b.threadPriority;
        threadPoolSize = b.threadPoolSize;
        discCache = b.discCache;
        tempDiscCache = b.tempDiscCache;
        tasksProcessingType = b.tasksProcessingType;
    }

    public static class Builder {

        private final Context context;
        private int threadPriority = Thread.NORM_PRIORITY - 1;
        private int threadPoolSize = 2;
        private DiscCacheAware discCache;
        private DiscCacheAware tempDiscCache;
        private QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder threadPriority(int priority) {
            this.threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
            return this;
        }

        public Builder threadPoolSize(int size) {
            this.threadPoolSize = size;
            return this;
        }

        public Builder discCache(DiscCacheAware cache) {
            this.discCache = cache;
            return this;
        }

        public Builder tempDiscCache(DiscCacheAware cache) {
            this.tempDiscCache = cache;
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            this.tasksProcessingType = type;
            return this;
        }

        /**
         * Caches not given go to the app's cache folder "video".
         */
        public VideoLoaderConfiguration build() {
            File dir = new File(context.getCacheDir(), "video");
            if (discCache == null) {
                discCache = new UnlimitedDiscCache(dir);
            }
            if (tempDiscCache == null) {
                tempDiscCache = new UnlimitedDiscCache(dir, new TempFileNameGenerator());
            }
            return new VideoLoaderConfiguration(this);
        }
    }
}
