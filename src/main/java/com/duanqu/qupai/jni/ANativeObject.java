package com.duanqu.qupai.jni;

/**
 * Base of the Java peers of native objects. The native side stores the address of its object in
 * _NativeHandle when the peer is initialized and sets it back to 0 when the peer is disposed.
 */
public abstract class ANativeObject {

    /**
     * Written by native code only; 0 means no native object is attached.
     */
    private long _NativeHandle;

    /**
     * True while a native object is attached. Callers that wait for another thread to initialize
     * or dispose the peer read it under the peer's monitor.
     */
    protected final boolean initCheck() {
        return _NativeHandle != 0;
    }

}
