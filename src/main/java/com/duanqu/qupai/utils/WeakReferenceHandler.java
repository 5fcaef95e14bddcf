package com.duanqu.qupai.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its target weakly, so a queued message does not keep the target alive.
 * Messages that arrive after the target is gone are dropped.
 */
public abstract class WeakReferenceHandler<T> extends Handler {

    private final WeakReference<T> _Reference;

    public WeakReferenceHandler(Looper looper, T reference) {
        super(looper);
        _Reference = new WeakReference<T>(reference);
    }

    @Override
    public final void handleMessage(Message msg) {
        T reference = _Reference.get();
        if (reference == null) {
            return;
        }
        handleMessage(reference, msg);
    }

    protected abstract void handleMessage(T reference, Message msg);
}
