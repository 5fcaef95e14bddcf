package com.duanqu.qupai.buffer;

/**
 * Takes back an object whose last reference was released, so that it can be handed out again.
 */
public interface Recycler<T> {

    void recycle(T object);
}
