/*
 * Java side of a native media player. Public methods forward to native calls. The private notify
 * methods, which nothing in Java calls, pack stream info, state, progress and errors into Messages
 * for a Handler on the given Looper, so every Client callback runs on that looper's thread. Native
 * initialization also runs on that thread. The constructor runs it directly when already on that
 * thread; otherwise it posts WHAT_INITIALIZE and blocks until initCheck() is true. The
 * one-argument constructor uses the main looper.
 */
package com.duanqu.qupai.media.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.media.CopyStream;
import com.duanqu.qupai.utils.ThreadUtil;

public final class XAMediaPlayer extends ANativeObject {
    public interface Client {
        void onVideoStreamInfo(XAMediaPlayer sender, int width, int height, int fps, int bitrate);

        void onProgress(long nano_time);

        void onError(XAMediaPlayer sender, int code);

        void onState(int state);
    }

    private static final int WHAT_INITIALIZE = 1;
    private static final int WHAT_ERROR = 2;
    private static final int WHAT_INFO = 3;
    private static final int WHAT_STATE = 4;
    private static final int WHAT_PROGRESS = 5;

    private static final String STREAMINFO_KEY = "STREAMINFO_KEY";
    private static final String STREAMINFO_PROGRESS = "STREAMINFO_PROGRESS_KEY";

    private static final String TAG = "XAMediaPlayer";
    private final Client _Client;
    private final Handler _Handler;

    /**
     * A single static callback serves every player because msg.obj carries the instance. Returning
     * false lets the Handler's own handleMessage run afterwards.
     */
    private static final Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            XAMediaPlayer self = (XAMediaPlayer)msg.obj;
            switch (msg.what) {
                case WHAT_INITIALIZE:
                    self.nativeInitialize();
                    // wake the constructor waiting for initialization
                    synchronized (self) {
                        self.notifyAll();
                    }
                    break;

                case WHAT_ERROR:
                    // Each case checks the client, since the client passed to the constructor may
                    // be null.
                    if (self.getClient() != null) {
                        self.getClient().onError(self, msg.arg1);
                    }
                    break;

                case WHAT_PROGRESS:
                    if (self.getClient() != null) {
                        Bundle b = msg.getData();
                        // The value is the nanosecond time stored by notifyProgress.
                        self.getClient().onProgress(b.getLong(STREAMINFO_PROGRESS));
                    }
                    break;

                case WHAT_INFO:
                    if (self.getClient() != null) {
                        Bundle b = msg.getData();
                        int[] info = b.getIntArray(STREAMINFO_KEY);
                        // The indexes follow notifyVideoStreamInfo: width, height, fps, bitrate.
                        self.getClient().onVideoStreamInfo(self, info[0], info[1], info[2], info[3]);
                    }
                    break;

                case WHAT_STATE:
                    if (self.getClient() != null) self.getClient().onState(msg.arg1);
                    break;

            }
            return false;
        }
    };

    static {
        // Runs once when the class loads, before any instance can be built.
        nativeClassInitialize();
    }

    private native static void nativeClassInitialize();

    public XAMediaPlayer(Client client, Looper looper) {

        _Client = client;
        _Handler = new Handler(looper, CALLBACK);

        // On the looper's own thread, posting and then waiting would block forever, because the
        // looper could not process the message while this thread waits.
        if (Looper.myLooper() == looper) {
            nativeInitialize();
        } else {
            _Handler.obtainMessage(WHAT_INITIALIZE, this).sendToTarget();
            synchronized (this) {
                // If initialization already finished, initCheck is true and no wait happens. The
                // loop also rechecks after any wakeup that comes early.
                while (!initCheck()) {
                    ThreadUtil.wait(this);
                }
            }
        }
    }

    public XAMediaPlayer(Client client) {
        this(client, Looper.getMainLooper());
    }

    private native void nativeInitialize();

    public void setSurface(Surface surface){
        nativeSetSurface(surface);
    }

    public void setStream(CopyStream stream) {
        nativeSetStream(stream);
    }

    public int prepare() {
        return nativePrepare();
    }

    public void start() {
        nativeStart();
    }

    public void pause() {
        nativePause();
    }

    public void stop() {
        nativeStop();
    }

    public void release() {
        nativeRelease();
    }

    public void dispose() {
        nativeDispose();
    }

    public boolean isPlaying() {
        return nativePlaying();
    }

    public void setMute(boolean mute) {
        nativeSetMute(mute);
    }

    public void setVolumeLevel(int level) {
        nativeSetVolumeLevel(level);
    }

    private native void nativeSetSurface(Surface surface);

    private native int nativePrepare();

    private native void nativeSetStream(CopyStream stream);

    private native void nativeStart();

    private native void nativePause();

    private native void nativeStop();

    private native void nativeRelease();

    private native void nativeDispose();

    private native boolean nativePlaying();

    private native void nativeSetMute(boolean mute);

    private native void nativeSetVolumeLevel(int level);

    public Client getClient() {
        return _Client;
    }

    private void notifyVideoStreamInfo(int width, int height, int fps, int bitrate) {
        int[] data = new int[4];
        data[0] = width;
        data[1] = height;
        data[2] = fps;
        data[3] = bitrate;

        Message msg = Message.obtain();
        msg.what = WHAT_INFO;
        msg.obj = this;
        Bundle b = new Bundle();
        b.putIntArray(STREAMINFO_KEY, data);
        msg.setData(b);
        // Four ints need a Bundle, while state and error fit in arg1 alone.
        _Handler.sendMessage(msg);
    }

    private void notifyState(int state) {
        // The state code travels in arg1, and arg2 is unused.
        _Handler.obtainMessage(WHAT_STATE, state, 0, this).sendToTarget();
    }

    private void notifyProgress(long nano) {
        Message msg = Message.obtain();
        msg.what = WHAT_PROGRESS;
        msg.obj = this;
        Bundle b = new Bundle();
        b.putLong(STREAMINFO_PROGRESS, nano);
        msg.setData(b);
        _Handler.sendMessage(msg);
    }

    private void notifyError(int code) {
        _Handler.obtainMessage(WHAT_ERROR, code, 0, this).sendToTarget();
    }
}
