/*
 * Owns a HandlerThread named after this class's simple name.
 */
package com.duanqu.qupai.media;

import android.os.HandlerThread;

public class RecorderCollector {

    private final HandlerThread _Thread = new HandlerThread(getClass().getSimpleName());

    public void add(MediaRecorder recorder) {

    }
}
