/*
 * One-method contract for classes that wrap a native counterpart.
 */
package com.duanqu.qupai.jni;

public interface Releasable {

    /**
     * 释放native对象
     */
    public void release();

}
