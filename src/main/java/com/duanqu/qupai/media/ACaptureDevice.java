package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

/**
 * A capture source (microphone, camera) with the steps create → start → stop → destroy, then
 * release. Every step runs the subclass hook on the device looper and returns only when the hook
 * has run, so a caller may rely on its effects (after stop() no more samples are written). Given
 * no looper, the device runs its own thread, which release() ends.
 */
public abstract class ACaptureDevice {

    public interface Callback {
        /**
         * @param what one of the WHAT_ codes
         */
        void onCallback(ACaptureDevice device, int what);
    }

    /**
     * onSetup or onCreate failed; the device stays idle.
     */
    public static final int WHAT_ERROR = 1;
    /**
     * The device configuration changed, as reported by notifyConfigurationChange.
     */
    public static final int WHAT_CONFIGURATION_CHANGE = 2;
    /**
     * A new value is available from getProgress.
     */
    public static final int WHAT_PROGRESS = 3;

    private static final String TAG = "ACaptureDevice";

    private enum State {
        IDLE,
        CREATED,
        STARTED
    }

    private final HandlerThread _Thread;
    private final Handler _Handler;

    private volatile Callback _Callback;
    private volatile int _Progress;

    /**
     * Touched on the device looper only.
     */
    private State _State = State.IDLE;

    protected ACaptureDevice(Looper looper, String name) {
        if (looper == null) {
            _Thread = new HandlerThread(name != null ? name : getClass().getSimpleName());
            _Thread.start();
            looper = _Thread.getLooper();
        } else {
            _Thread = null;
        }
        _Handler = new Handler(looper);
    }

    public Looper getLooper() {
        return _Handler.getLooper();
    }

    public void setCallback(Callback callback) {
        _Callback = callback;
    }

    public int getProgress() {
        return _Progress;
    }

    /**
     * Sets the device up and creates it. On failure the callback gets WHAT_ERROR and the later
     * steps do nothing until create succeeds.
     */
    public void create() {
        runOnDevice(new Runnable() {
            @Override
            public void run() {
                if (_State != State.IDLE) {
                    return;
                }
                if (onSetup() && onCreate()) {
                    _State = State.CREATED;
                } else {
                    Log.e(TAG, "capture device creation failed: " + ACaptureDevice.this);
                    dispatch(WHAT_ERROR);
                }
            }
        });
    }

    public void start() {
        runOnDevice(new Runnable() {
            @Override
            public void run() {
                if (_State == State.CREATED && onStart()) {
                    _State = State.STARTED;
                }
            }
        });
    }

    public void stop() {
        runOnDevice(new Runnable() {
            @Override
            public void run() {
                if (_State == State.STARTED) {
                    onStop();
                    _State = State.CREATED;
                }
            }
        });
    }

    /**
     * Stops the device first if it is still started.
     */
    public void destroy() {
        runOnDevice(new Runnable() {
            @Override
            public void run() {
                if (_State == State.STARTED) {
                    onStop();
                    _State = State.CREATED;
                }
                if (_State == State.CREATED) {
                    onDestroy();
                    _State = State.IDLE;
                }
            }
        });
    }

    /**
     * Destroys the device and ends its own thread, if it has one. The device is not used again.
     */
    public void release() {
        destroy();
        if (_Thread != null) {
            _Thread.quit();
        }
    }

    protected final void notifyConfigurationChange() {
        dispatch(WHAT_CONFIGURATION_CHANGE);
    }

    protected final void notifyProgress(int progress) {
        _Progress = progress;
        dispatch(WHAT_PROGRESS);
    }

    private void dispatch(int what) {
        final Callback callback = _Callback;
        if (callback != null) {
            callback.onCallback(this, what);
        }
    }

    /**
     * Runs the step at once on the device looper, else posts it there and waits for it.
     */
    private void runOnDevice(final Runnable step) {
        if (Looper.myLooper() == _Handler.getLooper()) {
            step.run();
            return;
        }

        final boolean[] done = {false};
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    step.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });

        boolean interrupted = false;
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Acquires the device; false if it is not available.
     */
    protected abstract boolean onSetup();

    /**
     * Begins capturing; samples are dropped until onStart.
     */
    protected abstract boolean onCreate();

    protected abstract boolean onStart();

    protected abstract void onStop();

    protected abstract void onDestroy();
}
