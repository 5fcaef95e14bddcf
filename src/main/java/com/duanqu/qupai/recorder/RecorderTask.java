/*
 * Wraps a native recorder whose setup and teardown must run on the thread of one chosen Looper.
 * The constructor and dispose() run the native step directly when already on that thread.
 * Otherwise they post a message to CallbackHandler and block on the task's monitor until
 * initCheck() changes. Status and bandwidth reports pass through notifyRecorderTaskStatus and
 * notifyNetworkBandwidth, which record connection state and post to the handler, so
 * OnFeedbackListener callbacks run on the looper's thread. Callers configure output, thresholds
 * and metadata, then call start() and stop(), which must alternate because each throws when
 * repeated.
 */
package com.duanqu.qupai.recorder;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.utils.ThreadUtil;
import com.duanqu.qupai.utils.WeakReferenceHandler;

public class RecorderTask extends ANativeObject {

    public static final String TAG = "RecorderTask";
    /**
     * Negative codes are errors; notifyRecorderTaskStatus treats any status below zero the same
     * way as CONNECT_ESTABLISHED.
     */
    public static final int ERROR_BROKENPIPE = -32;
    public static final int ERROR_CONNECTIONTIMEOUT = -110;
    public static final int ERROR_IO = -5;
    public static final int ERROR_INVALIDARGUMENT = -22;
    public static final int ERROR_MEM = -12;
    public static final int ERROR_NETWORKUNREACHABLE = -101;
    public static final int CONNECT_ESTABLISHED = 2;
    public static final int CONNECTION_ESTABLISHED = 2;
    public static final int CONNECT_START = 1;
    /**
     * Set only after nativeStart returns and cleared only after nativeJoin returns, so it blocks a
     * second start() or stop() in a row.
     */
    private boolean isRecording = false;
    private String _VideoFile;
    /**
     * Going by the code, set true by an established connection or any error status, and set false
     * by every bandwidth report.
     */
    private boolean mIsConnecting = false;
    /**
     * One instance is kept for the life of the task; setStatisticData overwrites its fields in
     * place.
     */
    private RecorderStatisticData mStatisticData = new RecorderStatisticData();
    private CallbackHandler mCallbackHandler;

    static {
        nativeClassInitialize();
    }

    public RecorderTask() {
        // Binds callbacks to the calling thread's looper; a thread without one yields null and the
        // other constructor throws.
        this(Looper.myLooper());
    }

    public RecorderTask(Looper looper) {

        if (looper == null) {
            throw new NullPointerException();
        }

        mCallbackHandler = new CallbackHandler(looper, this);
        // Off the looper thread, init is posted and this thread waits on the task's monitor. The
        // handler takes the same lock and calls notifyAll after nativeInitialize, and the loop
        // re-checks initCheck() against early wake-ups. Posting and waiting on the looper's own
        // thread would deadlock, since the handler could never run; that is why the direct branch
        // exists.
        if (looper == Looper.myLooper()) {
            nativeInitialize();
        } else {
            mCallbackHandler.obtainMessage(WHAT_RECORD_TASK_INITIALIZE, this).sendToTarget();
            synchronized (this) {
                while (!initCheck()) {
                    ThreadUtil.wait(this);
                }
            }
        }
    }

    // interface for feedback
    public interface OnFeedbackListener {
        void OnStatusChange(RecorderTask recorderTask, int status);

        void OnNetworkBandwidth(RecorderTask recorderTask, int bandwidth);
    }

    private OnFeedbackListener _FeedbackListener;

    /**
     * The listener is read on the looper thread by CallbackHandler; while it is null, status and
     * bandwidth reports are dropped.
     */
    public void setFeedbackListener(OnFeedbackListener listener) {
        Log.e("RecorderTask","listener = "+listener);
        _FeedbackListener = listener;
    }

    public String getVideoFile() {
        return _VideoFile;
    }
    public void setThreshhold(int bg_kbps, int min_kbps, int max_kbps) {
        nativeSetThreshhold(bg_kbps, min_kbps, max_kbps);
    }

    /**
     * _VideoFile keeps url even when nativeSetOutPut returns false.
     */
    public boolean setOutPut(String url, String format) {
        _VideoFile = url;
        return nativeSetOutPut(url, format);
    }
    public void setMetaData(String key, String value) {
        nativeSetMetaData(key, value);
    }

    public void start() {
        start(null);
    }

    /**
     * start() with no argument passes null here. If nativeStart throws, isRecording stays false
     * and start can be tried again.
     */
    public void start(String ip_address) {
        if (isRecording) {
            throw new RuntimeException("Task has been started!");
        }

        nativeStart(ip_address);
        isRecording = true;
    }

    public boolean isConnecting(){
        return mIsConnecting;
    }

    /**
     * Throws unless start() succeeded earlier; the flag is cleared only after nativeJoin returns.
     */
    public void stop() {
        if (!isRecording) {
            throw new RuntimeException("Task has been stopped!");
        }

        nativeJoin();

        isRecording = false;
    }

    /**
     * Mirrors the constructor: tears down directly on the handler's thread, otherwise posts
     * WHAT_RECORD_TASK_DISPOSE and waits until initCheck() turns false.
     */
    public void dispose() {

        if (Looper.myLooper() == mCallbackHandler.getLooper()) {
            nativeDispose();
        } else {
            mCallbackHandler.obtainMessage(WHAT_RECORD_TASK_DISPOSE).sendToTarget();
            synchronized (this) {
                while (initCheck()) {
                    ThreadUtil.wait(this);
                }
            }
        }
    }

    /**
     * Message codes for CallbackHandler; arg1 carries the status or bandwidth value.
     */
    private static final int WHAT_RECORD_TASK_INITIALIZE = 0x3;
    private static final int WHAT_RECORD_TASK_NETWORK_BANDWIDTH = 0x1;
    private static final int WHAT_RECORD_TASK_DISPOSE = 0x4;
    private static final int WHAT_RECORD_TASK_STATUS = 0x2;

    private void notifyNetworkBandwidth(int bandwidth, int kbps) {
        Log.i(TAG, "Network bandwidth status-->" + bandwidth + "!");
        // Only bandwidth reaches the listener, as arg1; the kbps argument is not forwarded.
        mIsConnecting = false;
        mCallbackHandler.obtainMessage(WHAT_RECORD_TASK_NETWORK_BANDWIDTH, bandwidth, 0).sendToTarget();
    }

    private void notifyRecorderTaskStatus(int status) {
        Log.i(TAG, "Recorder task status-->" + status + "!");

        // Example: status 2 or -110 sets mIsConnecting, status 1 leaves it unchanged; every status
        // is still posted to the handler.
        if (status == CONNECT_ESTABLISHED
                || status < 0) {
            mIsConnecting = true;
        }

        mCallbackHandler.obtainMessage(WHAT_RECORD_TASK_STATUS, status, 0).sendToTarget();
    }

    /**
     * Calls nativeGetStatisticData, then returns the same shared object every time, so a reference
     * kept from an earlier call sees later updates made by setStatisticData.
     */
    public RecorderStatisticData getStatisticData() {
        nativeGetStatisticData();
        return mStatisticData;
    }

    private void setStatisticData(int frame_count,
                                  long video_data_count,
                                  long audio_data_count,
                                  long time_stamp,
                                  int buffer_count,
                                  int video_drop_frame_count,
                                  int network_kbps) {
        mStatisticData.setFrameCount(frame_count);
        mStatisticData.setVideoData(video_data_count);
        mStatisticData.setAudioData(audio_data_count);
        mStatisticData.setTimeStamp(time_stamp);
        mStatisticData.setBufferCount(buffer_count);
        mStatisticData.setVideoDroppedFrameCount(video_drop_frame_count);
        mStatisticData.setNetworkBandwidth(network_kbps);
    }

    /**
     * Holds the task weakly and dispatches on its looper. The init and dispose cases lock the
     * task, so the thread waiting in the constructor or dispose() wakes only after the native step
     * has finished.
     */
    private static class CallbackHandler extends WeakReferenceHandler<RecorderTask> {

        CallbackHandler(Looper looper, RecorderTask reference) {
            super(looper, reference);
        }

        @Override
        protected void handleMessage(RecorderTask reference, Message msg) {
            switch (msg.what) {
                case WHAT_RECORD_TASK_NETWORK_BANDWIDTH:
                    if (reference._FeedbackListener != null) {
                        reference._FeedbackListener.OnNetworkBandwidth(reference, msg.arg1);
                    }
                    break;

                case WHAT_RECORD_TASK_STATUS:
                    if (reference._FeedbackListener != null) {
                        reference._FeedbackListener.OnStatusChange(reference, msg.arg1);
                    }
                    break;

                case WHAT_RECORD_TASK_INITIALIZE:


                    synchronized (reference) {
                        reference.nativeInitialize();
                        reference.notifyAll();
                    }

                    break;
                case WHAT_RECORD_TASK_DISPOSE:

                    synchronized (reference) {
                        reference.nativeDispose();
                        reference.notifyAll();
                    }
                    break;
            }
        }
    }

    private static native void nativeClassInitialize();

    private native void nativeInitialize();

    private native void nativeSetThreshhold(int bg_kbps, int min_kbps, int max_kbps);

    private native boolean nativeSetOutPut(String url, String format);

    private native void nativeSetMetaData(String key, String value);

    private native void nativeStart(String ip_address);

    private native void nativeJoin();

    private native void nativeDispose();

    private native void nativeGetStatisticData();
}
