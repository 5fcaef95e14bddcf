package com.duanqu.qupai.jni;

/**
 * Base of Java objects that hold a handle into a native object owned by another peer (a writer
 * into a RecorderTask, a texture of a StageHost). The native side stores the handle in
 * _NativeHandle when the object is initialized; 0 means none.
 */
public abstract class ANativeHandle {

    /**
     * Written by native code only.
     */
    private long _NativeHandle;

}
