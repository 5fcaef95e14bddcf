/*
 * Wraps a native cache object that is created in the constructor from a directory and a cache file
 * name. The setters pass sizes, limits and blocking modes straight through to native code, as do
 * realize, write, the seek and useless-block queries, and dispose. Progress goes out through the
 * private notify methods. They post messages to a Handler on the main looper, so
 * OnCacheInfoListener callbacks run on the main thread whatever thread posts them.
 */
package com.duanqu.qupai.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duanqu.qupai.jni.ANativeObject;

public class DataCache extends ANativeObject {
    private static final String TAG = "DataCache";

    private OnCacheInfoListener _CacheInfoListener;

    private Handler _Handler;

    private static final int WHAT_PRELOAD_SIZE = 1;
    private static final int WHAT_READ_PROGRESS = 2;
    //获取block的起始位置
    private long _NativeUselessBlockPos;
    //获取block的长度
    private long _NativeUselessBlockLength;

    /**
     * Both message types carry their value in arg1 and are dropped when no listener is set at
     * handling time. Returning false lets the Handler also run its own handleMessage, which does
     * nothing for a plain Handler.
     */
    private Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PRELOAD_SIZE:
                    if (_CacheInfoListener != null) {
                        _CacheInfoListener.onPreloadSize(msg.arg1);
                    }
                    break;
                case WHAT_READ_PROGRESS:
                    if (_CacheInfoListener != null) {
                        _CacheInfoListener.onReadProgress(msg.arg1);
                    }
                    break;
            }
            return false;
        }
    };


    /**
     * The native object is initialized first. The Handler is then bound to the main looper
     * explicitly, so callbacks land on the main thread even when the cache is built on a worker
     * thread.
     */
    public DataCache(String dir,String cache_file){
        nativeInitialize(dir,cache_file);
        _Handler = new Handler(Looper.getMainLooper(), CALLBACK);
    }

    /**
     * Each callback receives the int from the message's arg1 unchanged; this class does no range
     * check on it.
     */
    public interface OnCacheInfoListener{
        void onPreloadSize(int percent);
        void onReadProgress(int percent);
    }

    public void setCacheSize(long cache_size){
        nativeSetCacheSize(cache_size);
    }

    public void setCacheUpperLimit(long storage_limit){
        nativeSetCacheUpperLimit(storage_limit);
    }

    public void setWriteBlocking(boolean yes_no){
        nativeSetWriteBlocking(yes_no);
    }

    public void setReadBlocking(boolean yes_no){
        nativeSetReadBlocking(yes_no);
    }

    /**
     * The field is read on the main thread inside CALLBACK. Setting null stops delivery, including
     * for messages already queued.
     */
    public void setCacheInfoListener(OnCacheInfoListener listener){
        _CacheInfoListener = listener;
    }

    public int realize(){
        return nativeRealize();
    }

    public void unrealize(){
        nativeUnrealize();
    }

    /**
     * The third argument reaches nativeWrite as its len parameter; the handle is passed through
     * unchanged.
     */
    public void write(long handle , byte[] bytes, int offset){
        nativeWrite(handle,bytes,offset);
    }

    /**
     * Returns the field's current value; the Java code here never assigns it.
     */
    public long getUselessBlockPos() {return _NativeUselessBlockPos;}

    public long getUselessBlockLength() {return _NativeUselessBlockLength;}


    public boolean findUselessBlock(long useless_block_pos){
        return nativeFindUselessBlock(useless_block_pos);
    }

    public boolean needSeek(){
        return nativeNeedSeek();
    }

    public long seekToPosition(){
        return nativeSeekToPosition();
    }

    public boolean completed(){
        return nativeCompleted();
    }

    public void dispose(){
        nativeDispose();
    }

    /**
     * Safe to call from any thread because it only posts to the main-looper Handler; size arrives
     * in onPreloadSize as its percent argument.
     */
    private void notifyPreloadSize(int size){
        _Handler.obtainMessage(WHAT_PRELOAD_SIZE,size,0).sendToTarget();
    }


    private void notifyReadProgress(int progress){
        _Handler.obtainMessage(WHAT_READ_PROGRESS,progress,0).sendToTarget();
    }


    private native void nativeInitialize(String dir, String cache_file);
    private native void nativeSetCacheSize(long cache_size);
    private native void nativeSetCacheUpperLimit(long storage_limit);
    private native void nativeSetWriteBlocking(boolean yes_no);
    private native void nativeSetReadBlocking(boolean yes_no);
    private native static void nativeClassInitialize();
    private native int nativeRealize();
    private native void nativeUnrealize();
    private native void nativeWrite(long handle, byte[] bytes, int len);
    private native boolean nativeFindUselessBlock(long currentPos);
    private native boolean nativeNeedSeek();
    private native long nativeSeekToPosition();
    private native boolean nativeCompleted();
    private native void nativeDispose();

    static {
        // Runs once when the class loads, before any constructor can call nativeInitialize.
        nativeClassInitialize();
    }
}
