package com.duanqu.qupai.cache.core;

import com.duanqu.qupai.cache.core.process.FileProcessor;

/**
 * How one download is handled: with a post-processor the downloaded file goes through it and is
 * not kept in the cache.
 */
public class DownloadFileOptions {

    private final FileProcessor postProcessor;

    private DownloadFileOptions(Builder builder) {
        this.postProcessor = builder.postProcessor;
    }

    public FileProcessor getPostProcessor() {
        return postProcessor;
    }

    public static class Builder {

        private FileProcessor postProcessor;

        public Builder postProcessor(FileProcessor processor) {
            this.postProcessor = processor;
            return this;
        }

        public DownloadFileOptions build() {
            return new DownloadFileOptions(this);
        }
    }
}
