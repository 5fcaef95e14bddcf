/*
 * Counts references atomically, starting at 1. ref adds one, release subtracts one and calls
 * onLastRef when the count reaches zero, and reset sets a count that has reached zero back to 1.
 */
package com.duanqu.qupai.ref;

import com.duanqu.qupai.utils.Assert;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * ref count, the initial value is 1
 */
public abstract class AtomicRefCounted {

    private final AtomicInteger _RefCount = new AtomicInteger();

    public AtomicRefCounted() {
        _RefCount.set(1);
    }

    public void reset() {
        Assert.assertEquals(0, _RefCount.get());
        _RefCount.set(1);
    }

    public final void ref() {
        Assert.assertGreaterThan(_RefCount.incrementAndGet(), 1);
    }

    public final void release() {
        int rv = _RefCount.decrementAndGet();
        if(rv == 0) {
            onLastRef();
        } else {
            Assert.assertGreaterThan(rv, 0);
        }
    }

    protected abstract void onLastRef();
}
