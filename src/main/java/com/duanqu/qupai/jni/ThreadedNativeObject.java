/*
 * Runs a native object's setup and teardown on its own HandlerThread, which the constructor
 * starts, while the calling thread blocks until the change takes effect. initialize and dispose
 * each post their work to the thread's Handler and then wait on this object's monitor until
 * initCheck reports the expected state. The posted task notifies waiters after doInitialize or
 * doDispose returns. After teardown, dispose quits the thread and joins it.
 */
package com.duanqu.qupai.jni;

import android.os.Handler;
import android.os.HandlerThread;

import com.duanqu.qupai.utils.ThreadUtil;

public abstract class ThreadedNativeObject extends ANativeObject {

    protected ThreadedNativeObject(String name, Handler.Callback callback) {
        _Thread = new HandlerThread(name);

        _Thread.start();

        _Handler = new Handler(_Thread.getLooper(), callback);
    }

    protected final void initialize() {
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ThreadedNativeObject.this) {
                    doInitialize();
                    ThreadedNativeObject.this.notifyAll();
                }
            }
        });

        synchronized (this) {
            // The condition is checked again after each wakeup, and doInitialize must leave
            // initCheck true or the caller keeps waiting.
            while (!initCheck())
                ThreadUtil.wait(this);
        }
    }

    public final void dispose() {
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ThreadedNativeObject.this) {
                    doDispose();

                    ThreadedNativeObject.this.notifyAll();
                }
            }
        });

        synchronized (this) {
            while (initCheck())
                ThreadUtil.wait(this);
        }

        // The looper is stopped only after teardown is confirmed, so the posted dispose task has
        // already run.
        _Thread.quit();

        ThreadUtil.join(_Thread);
    }

    protected abstract void doInitialize();

    protected abstract void doDispose();

    protected final HandlerThread _Thread;

    protected final Handler _Handler;
}
