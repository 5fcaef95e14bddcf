package com.duanqu.qupai.buffer;

import java.util.ArrayList;

/**
 * Hands out objects made by its allocator and keeps those whose last reference was released for
 * reuse. Not thread-safe; see SynchronizedPool.
 */
public class Pool<T> implements Recycler<T> {

    private final Allocator<T> _Allocator;

    private final ArrayList<T> _Free = new ArrayList<T>();

    public Pool(Allocator<T> allocator) {
        _Allocator = allocator;
    }

    public Allocator<T> getAllocator() {
        return _Allocator;
    }

    public T allocate() {
        final T reused = _Free.isEmpty() ? null : _Free.remove(_Free.size() - 1);
        return _Allocator.allocate(this, reused);
    }

    @Override
    public void recycle(T object) {
        _Free.add(object);
    }

    /**
     * Frees the kept objects. Objects still in use come back later and are kept again.
     */
    public void release() {
        for (T object : _Free) {
            _Allocator.release(object);
        }
        _Free.clear();
    }
}
