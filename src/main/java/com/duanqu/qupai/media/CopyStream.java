/*
 * Wraps a native stream-copying object. The constructor sets up the native side, and setDataURL,
 * start and stop pass through to native calls, while flow size and packet count are read back from
 * it. Start, completion and error events are posted to a Handler, so the registered Client hears
 * them on the thread that built the object. The static initializer runs the native class setup
 * once when the class loads.
 */
package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.jni.ANativeObject;

public class CopyStream extends ANativeObject {
    private boolean isStart = false;

    public static final String TAG = "CopyStream";

    private static final int WHAT_STREAM_START      = 1;
    private static final int WHAT_STREAM_COMPLETION = 2;
    private static final int WHAT_STREAM_ERROR      = 3;

    public static interface Client {
        public void onStart();
        public void onCompletion();
        public void onError(int errno);
    }

    private Client _Client;

    public void setClient(Client client) {
        _Client = client;
    }

    /**
     * Each case is skipped when no Client is set; the error code arrives in arg1, and returning
     * false leaves the message to the Handler's own handleMessage.
     */
    private final Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_STREAM_START:
                    if (_Client != null) {
                        _Client.onStart();
                    }
                    break;
                case WHAT_STREAM_COMPLETION:
                    Log.i(TAG, "CopyStream complete");

                    if (_Client != null) {
                        _Client.onCompletion();
                    }
                    break;
                case WHAT_STREAM_ERROR:
                    if (_Client != null) {
                        _Client.onError(msg.arg1);
                    }
                    break;
            }
            return false;
        }
    };

    private Handler _Handler;

    public CopyStream() {
        nativeInitialize();

        // Handler(Callback) binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one.
        _Handler = new Handler(CALLBACK);
    }

    public void setDataURL(String url) {
        nativeSetDataURL(url);
    }

    public long getFlowSize() {
        return nativeGetFlowSize();
    }

    public long getPacketCount() {
        return nativeGetPacketCount();
    }
    
    /**
     * isStart turns repeated start or stop calls into no-ops, so each native start is paired with
     * at most one native stop.
     */
    public void start() {
        if(!isStart) {
            nativeStart();
            isStart = true;
        }
    }

    public void stop() {
        if(isStart) {
            nativeStop();
            isStart = false;
        }
    }

    public void dispose() {
        nativeDispose();
    }

    /**
     * The notify methods only post messages, so Client methods run later on the handler's thread
     * rather than on the caller's.
     */
    private void notifyStart() {
        _Handler.obtainMessage(WHAT_STREAM_START).sendToTarget();
    }

    private void notifyCompletion() {
        _Handler.obtainMessage(WHAT_STREAM_COMPLETION).sendToTarget();
    }

    private void notifyError(int errno) {
        _Handler.obtainMessage(WHAT_STREAM_ERROR, errno, 0).sendToTarget();
    }

    private native void nativeInitialize();
    private native void nativeDispose();

    private native static void nativeClassInitialize();

    private native void nativeSetDataURL(String url);

    private native void nativeStart();
    private native void nativeStop();

    private native long nativeGetFlowSize();

    private native long nativeGetPacketCount();

    static {
        nativeClassInitialize();
    }
}
