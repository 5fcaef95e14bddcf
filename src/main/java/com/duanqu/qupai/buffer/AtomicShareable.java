package com.duanqu.qupai.buffer;

import com.duanqu.qupai.ref.AtomicRefCounted;

/**
 * A reference-counted object that may belong to a pool: on its last release a subclass hands
 * itself to _Recycler, if there is one, instead of freeing itself.
 */
public abstract class AtomicShareable<T> extends AtomicRefCounted {

    protected final Recycler<T> _Recycler;

    protected AtomicShareable(Recycler<T> recycler) {
        _Recycler = recycler;
    }
}
