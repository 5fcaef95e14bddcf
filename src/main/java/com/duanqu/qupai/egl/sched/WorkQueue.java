/*
 * Accepts work items through appendWork; its result codes are shared by DefaultWorkQueue's doWork
 * and beginBatchWork.
 */
package com.duanqu.qupai.egl.sched;

public interface WorkQueue<T> {

    // 当返回值小于 0 时，暂停工作，留待以后。
    public static final int     RESULT_AGAIN = -1;
    public static final int     RESULT_OK = 0;

    public void         appendWork(T item);
}
