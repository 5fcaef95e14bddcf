package com.duanqu.qupai.cache.core.assist;

/**
 * Why a download failed, with the exception behind it.
 */
public class FailReason {

    public enum FailType {
        /** The file could not be fetched or written. */
        IO_ERROR,
        /** The post-processor could not handle the file. */
        PROCESSING_ERROR,
        UNKNOWN
    }

    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FailType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }
}
