package com.duanqu.qupai.utils;

import android.os.HandlerThread;

import java.util.concurrent.Exchanger;

/**
 * Blocking helpers that keep waiting when the calling thread is interrupted and restore the
 * interrupt flag afterwards.
 */
public class ThreadUtil {

    /**
     * Waits on the monitor of obj; the caller holds it (synchronized (obj)).
     */
    public static void wait(Object obj) {
        boolean interrupted = false;
        while (true) {
            try {
                obj.wait();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Quits the thread's looper and waits for the thread to end.
     */
    public static void join(HandlerThread thread) {
        thread.quit();
        join((Thread) thread);
    }

    public static void join(Thread thread) {
        boolean interrupted = false;
        while (true) {
            try {
                thread.join();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Meets the other party of the exchanger: both threads go on once both have arrived.
     */
    public static void exchange(Exchanger<Void> fence) {
        boolean interrupted = false;
        while (true) {
            try {
                fence.exchange(null);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
