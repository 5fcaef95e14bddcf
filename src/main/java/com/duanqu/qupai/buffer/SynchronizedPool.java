package com.duanqu.qupai.buffer;

import java.util.ArrayList;

/**
 * A thread-safe pool with at most capacity objects out at a time. When an object comes back, the
 * listener is told (on the thread that released it) that allocate may succeed again.
 */
public class SynchronizedPool<T> implements Recycler<T> {

    public interface OnBufferAvailableListener {
        void onBufferAvailable(SynchronizedPool<?> pool);
    }

    private final Allocator<T> _Allocator;
    private final OnBufferAvailableListener _Listener;
    private final int _Capacity;

    private final ArrayList<T> _Free = new ArrayList<T>();
    private int _Count;

    public SynchronizedPool(Allocator<T> allocator, OnBufferAvailableListener listener, int capacity) {
        _Allocator = allocator;
        _Listener = listener;
        _Capacity = capacity;
    }

    /**
     * @return null if capacity objects are out
     */
    public T allocate() {
        final T reused;
        synchronized (this) {
            if (!_Free.isEmpty()) {
                reused = _Free.remove(_Free.size() - 1);
            } else if (_Count < _Capacity) {
                reused = null;
                _Count++;
            } else {
                return null;
            }
        }
        return _Allocator.allocate(this, reused);
    }

    @Override
    public void recycle(T object) {
        synchronized (this) {
            _Free.add(object);
        }
        if (_Listener != null) {
            _Listener.onBufferAvailable(this);
        }
    }
}
