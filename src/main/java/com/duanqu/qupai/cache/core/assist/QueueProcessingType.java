package com.duanqu.qupai.cache.core.assist;

/**
 * Order in which queued downloads start: first in first out, or last in first out.
 */
public enum QueueProcessingType {
    FIFO, LIFO
}
