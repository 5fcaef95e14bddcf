/*
 * Implements QuPlayer by forwarding each call to a native player object created in the
 * constructor. Events come back through the private notify methods, each of which posts a Message
 * to _Handler. CALLBACK then runs the matching listener on the thread of the Looper that _Handler
 * is bound to. Each listener field is read only there, and an event whose listener is null is
 * dropped.
 */
package com.duanqu.qupai.mediaplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.duanqu.qupai.jni.ANativeObject;

class QuPlayerImpl extends ANativeObject implements QuPlayer {
    private static final String TAG = "QuPlayerImpl";

    private OnInfoListener _InfoListener;
    private OnErrorListener _ErrorListener;
    private OnSeekCompleteListener _SeekCompleteListener;

    private String _CachePath;


    /**
     * Message what codes that the notify methods send and CALLBACK switches on; each value must
     * stay distinct.
     */
    private static final int WHAT_PLAYER_INITIALIZE = 1;
    private static final int WHAT_PLAYER_ERROR = 2;
    private static final int WHAT_PLAYER_VIDEO_INFO = 3;
    private static final int WHAT_PLAYER_BUFFER_QUEUE_COUNT = 4;
    private static final int WHAT_PLAYER_PROGRESS = 5;
    private static final int WHAT_PLAYER_START = 6;
    private static final int WHAT_PLAYER_STOP = 7;
    private static final int WHAT_PLAYER_SEEK_COMPLETION = 8;

    private static final String STREAMINFO_KEY = "STREAMINFO_KEY";
    /**
     * Bundle key for progress, which travels in a Bundle because a long does not fit the int arg1
     * and arg2 fields.
     */
    private static final String STREAMINFO_PROGRESS = "STREAMINFO_PROGRESS_KEY";



    private Handler _Handler;
    private final Handler.Callback CALLBACK = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // obj holds this player for messages from notifyBufferQueueCount, notifyProgress and
            // notifyError, and is null for the rest. Only the initialize case dereferences player,
            // so that message needs a player in obj.
            QuPlayerImpl player = (QuPlayerImpl) msg.obj;

            switch (msg.what) {
                case WHAT_PLAYER_INITIALIZE:
                    // Runs nativeInitialize on the handler's thread, then wakes any thread waiting
                    // on the player's monitor.
                    player.nativeInitialize();
                    synchronized (player) {
                        player.notifyAll();
                    }
                    break;
                case WHAT_PLAYER_SEEK_COMPLETION:
                    if (_SeekCompleteListener != null) {
                        _SeekCompleteListener.onSeekCompletion();
                    }
                    break;
                case WHAT_PLAYER_BUFFER_QUEUE_COUNT:
                    if (_InfoListener != null) {
                        _InfoListener.onAndroidBufferQueueCount(msg.arg1);
                    }
                    break;
                case WHAT_PLAYER_VIDEO_INFO:
                    if (_InfoListener != null) {
                        // arg1 is width and arg2 is height, as packed by notifyVideoStreamInfo.
                        _InfoListener.onVideoStreamInfo(msg.arg1, msg.arg2);
                    }
                    break;
                case WHAT_PLAYER_PROGRESS:
                    if (_InfoListener != null) {
                        _InfoListener.onProgress(msg.getData().getLong(STREAMINFO_PROGRESS));
                    }
                    break;
                case WHAT_PLAYER_START:
                    if (_InfoListener != null) {
                        _InfoListener.onStart();
                    }
                    break;
                case WHAT_PLAYER_STOP:
                    if (_InfoListener != null) {
                        _InfoListener.onStop();
                    }
                    break;
                case WHAT_PLAYER_ERROR:
                    if (_ErrorListener != null) {
                        _ErrorListener.onError(msg.arg1);
                    }

                    break;
            }

            // Returning false lets Handler.handleMessage run too, which does nothing for a plain
            // Handler.
            return false;
        }
    };

    /**
     * nativeInitialize runs on the calling thread before the Handler exists. new Handler(CALLBACK)
     * binds to the calling thread's Looper, so that thread must have one or the constructor
     * throws.
     */
    public QuPlayerImpl() {
        nativeInitialize();
        _Handler = new Handler(CALLBACK);
    }

    @Override
    public void setInfoListener(OnInfoListener infoListener) {
        this._InfoListener = infoListener;
    }

    @Override
    public void setSeeCompleteListener(OnSeekCompleteListener seeCompleteListener) {
        this._SeekCompleteListener = seeCompleteListener;
    }

    @Override
    public void setErrorListener(OnErrorListener errorListener) {
        this._ErrorListener = errorListener;
    }

    @Override
    public void setDataSource(DataSpec dataSpec) {
        nativeSetDataSpec(dataSpec);
    }

    @Override
    public void setSurface(Surface surface) {
        nativeSetSurface(surface);
    }

    @Override
    public void setLooping(boolean looping) {
        nativeSetLooping(looping);
    }

    @Override
    public void setMute(boolean mute) {
        nativeSetMute(mute);
    }

    @Override
    public void setVolumeLevel(int level) {
        nativeSetVolume(level);
    }

    @Override
    public int getMaxVolumeLevel() {
        return nativeGetMaxVolumeLevel();
    }

    @Override
    public int getMinVolumeLevel() {
        return nativeGetMinVolumeLevel();
    }

    @Override
    public int getVolumeLevel() {
        return nativeGetVolumeLevel();
    }

    @Override
    public long getDuration() {
        return nativeGetDuration();
    }

    @Override
    public long getCurrentPositon() {
        return nativeGetCurrentPositon();
    }

    /**
     * The DataCache is handed to native code; this class keeps no Java reference to it.
     */
    @Override
    public void setDataCache(DataCache dataCache) {
        nativeSetDataCache(dataCache);
    }

    @Override
    public int prepare() {
        return nativePrepare();
    }

    @Override
    public void seekTo(long positon) {
        nativeSeekTo(positon);
    }

    @Override
    public void start() {
        nativeStart();
    }

    @Override
    public void pause() {
        nativePause();
    }

    @Override
    public void resume() {
        nativeResume();
    }

    @Override
    public void stop() {
        nativeStop();
    }

    @Override
    public void release() {
        nativeRelease();
    }

    @Override
    public void dispose() {
        nativeDispose();
    }

    @Override
    public boolean isPlaying() {
        return nativePlaying();
    }

    private void notifyStart() {
        _Handler.obtainMessage(WHAT_PLAYER_START).sendToTarget();
    }

    private void notifyStop() {
        _Handler.obtainMessage(WHAT_PLAYER_STOP).sendToTarget();
    }

    private void notifyVideoStreamInfo(int width, int height) {
        _Handler.obtainMessage(WHAT_PLAYER_VIDEO_INFO, width, height).sendToTarget();
    }

    private void notifyBufferQueueCount(int count) {
        // Passes this as obj along with the count, though CALLBACK reads only arg1 here.
        _Handler.obtainMessage(WHAT_PLAYER_BUFFER_QUEUE_COUNT, count, 0, this).sendToTarget();
    }

    private void notifyProgress(long progress) {
        // Built by hand instead of with obtainMessage so the long progress can ride in a Bundle;
        // obj is set to this.
        Message msg = Message.obtain();
        msg.what = WHAT_PLAYER_PROGRESS;
        msg.obj = this;
        Bundle bundle = new Bundle();
        bundle.putLong(STREAMINFO_PROGRESS, progress);
        msg.setData(bundle);
        _Handler.sendMessage(msg);
    }

    private void notifySeekCompletion() {
        _Handler.obtainMessage(WHAT_PLAYER_SEEK_COMPLETION).sendToTarget();
    }

    private void notifyError(int error_num) {
        // The error number goes in arg1, which is what onError receives.
        _Handler.obtainMessage(WHAT_PLAYER_ERROR, error_num, 0, this).sendToTarget();
    }

    private native void nativeInitialize();

    private native void nativeSetDataSpec(DataSpec dataSpec);

    private native void nativeSetSurface(Surface surface);

    private native void nativeSetDataCache(DataCache dataCache);

    private native void nativeSetLooping(boolean looping);

    private native void nativeSetMute(boolean mute);

    private native void nativeSetVolume(int level);

    private native void nativeSetCachePath(String cachePath);

    private native static void nativeClassInitialize();

    private native int nativePrepare();

    private native void nativeSeekTo(long positon);

    private native void nativeStart();

    private native void nativePause();

    private native void nativeResume();

    private native void nativeStop();

    private native void nativeRelease();

    private native void nativeDispose();

    private native boolean nativePlaying();

    private native int nativeGetMaxVolumeLevel();

    private native int nativeGetMinVolumeLevel();

    private native int nativeGetVolumeLevel();

    private native long nativeGetDuration();

    private native long nativeGetCurrentPositon();


    static {
        // Runs once when the class loads, before any constructor calls nativeInitialize.
        nativeClassInitialize();
    }
}
