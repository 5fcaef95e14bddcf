/*
 * Java front end for a native render job bound to a StageHost. Setters forward the output URL,
 * video options, pixel format, container format and muxer options to native code. setSource or
 * setContent hands over the input, either as URLs or as inline content with a base URL, and caches
 * the duration. start, stop and dispose drive the native job. Listener events reach the listener
 * in two ways: through messages handled by _Handler's callback on the constructing thread's
 * Looper, or through the private notify methods, which call the listener directly.
 */
package com.duanqu.qupai.frontend.android;

import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.stage.android.StageHost;

import java.util.Map;

public class RenderTask extends ANativeObject {

    static {
        nativeClassInitialize();
    }

    public static final String PIXEL_FORMAT_NV12 = "nv12";

    public static final String PIXEL_FORMAT_RGBA = "rgba";

    private static final int WHAT_RENDER_TASK_PROGRESS   = 1;
    private static final int WHAT_RENDER_TASK_COMPLETON  = 2;

    public interface OnRenderTaskListener {
        void onProgress(RenderTask task, float time);
        void onCompletion(RenderTask task);
    }

    private OnRenderTaskListener _OnRenderTaskListener;

    public void setOnRenderTaskListener(OnRenderTaskListener listener) {

        _OnRenderTaskListener = listener;

    }

    public RenderTask(StageHost host) {

        nativeInitialize(host);
        // CALLBACK is an instance field initializer, so it is already set when this line runs. The
        // Handler attaches to the calling thread's Looper, so the constructor throws if that
        // thread has none.
        _Handler = new Handler(CALLBACK);

    }

    private Handler.Callback CALLBACK = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case WHAT_RENDER_TASK_PROGRESS:
                    if (_OnRenderTaskListener != null) {
                        // Progress travels in msg.arg1, an int, so any fractional time is lost
                        // before it is widened to float.
                        _OnRenderTaskListener.onProgress(RenderTask.this, msg.arg1);
                    }

                    break;

                case WHAT_RENDER_TASK_COMPLETON:
                    _OnRenderTaskListener.onCompletion(RenderTask.this);

                    break;
            }

            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing because Handler is not subclassed here.
            return false;

        }

    };

    private Handler _Handler;

    public void setOutputURL(String url) {

        nativeSetOutputURL(url);

    }

    public void configureVideo(Map<String, String> options) {

        // Each entry becomes one native call, in the map's iteration order. An empty map changes
        // nothing.
        for (Map.Entry<String, String> item : options.entrySet()) {
            nativeConfigureVideo(item.getKey(), item.getValue());
        }

    }

    public void setVideoPixelFormat(String pix_fmt) {

        nativeSetVideoPixelFormat(pix_fmt);

    }

    public void setFileFormat(String format) {

        nativeSetFileFormat(format);

    }

    public void configureMuxer(Map<String, String> options) {

        for (Map.Entry<String, String> item : options.entrySet()) {
            nativeConfigureMuxer(item.getKey(), item.getValue());
        }

    }

    public void setSource(String video_url, String audio_url){

        nativeSetSource(video_url , audio_url);
        // The duration is read once and cached. getDuration returns 0 until setSource or
        // setContent runs, and after that it returns the value from the latest of those two calls.
        _Duration = nativeGetDuration() ;

    }

    public void setContent(String video_content, String audio_content, String base_url){

        nativeSetContent(video_content, audio_content, base_url);
        _Duration = nativeGetDuration();

    }

    private float _Duration ;

    public float getDuration(){

        return _Duration;

    }

    public void start() {

        nativeStart();

    }

    public void stop() {

        nativeStop();

    }

    public void dispose() {

        nativeDispose();

    }

    /**
     * Calls the listener synchronously on whatever thread invokes this method, without going
     * through _Handler.
     */
    @SuppressWarnings("unused")
    private void notifyProgress(float time) {

        if (_OnRenderTaskListener != null) {
            _OnRenderTaskListener.onProgress(this, time);
        }

    }

    @SuppressWarnings("unused")
    private void notifyCompletion() {

        if (_OnRenderTaskListener != null) {
            _OnRenderTaskListener.onCompletion(this);
        }

    }

    private static native void nativeClassInitialize();

    private native void nativeInitialize(StageHost stage);

    private native void nativeDispose();

    private native void nativeSetOutputURL(String url);

    private native void nativeSetVideoPixelFormat(String format);

    private native void nativeConfigureVideo(String key, String value);

    private native void nativeSetFileFormat(String fmt);

    private native void nativeConfigureMuxer(String key, String value);

    private native void nativeSetSource(String video_url, String audio_url);

    private native void nativeSetContent(String video_content, String audio_content, String base_url);

    private native void nativeStart();

    private native void nativeStop();

    private native float nativeGetDuration();

}
