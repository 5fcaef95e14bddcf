package com.duanqu.qupai.buffer;

/**
 * Makes the objects of a pool.
 */
public interface Allocator<T> {

    /**
     * @param recycler the pool the object goes back to on its last release
     * @param instance a recycled object to reset and return, or null for a new one
     */
    T allocate(Recycler<T> recycler, T instance);

    /**
     * Frees an object that the pool drops.
     */
    void release(T object);
}
