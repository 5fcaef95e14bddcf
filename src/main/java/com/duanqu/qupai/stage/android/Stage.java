/*
 * Java side of a native stage that loads a scene, lays it out at a given time and renders it into
 * a single output. After setSource or setContent, the scene's duration and size are read back from
 * native code, and then the scene-change listener is told. setTimeSeconds records the requested
 * time and a one-shot layout callback. Native code reports a time from its own thread, the report
 * is posted to the thread that built the Stage, and only a report equal to the latest requested
 * time fires the callback. The output is created once: lazily as a complex output, or explicitly
 * as a bitmap output.
 */
package com.duanqu.qupai.stage.android;

import android.os.Handler;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.media.TimeUnitUtil;

public final
class Stage extends ANativeObject {

    static { nativeClassInitialize(); }

    /**
     * Uses the constructing thread's looper, so that thread must have one; layout-ready reports
     * are posted here.
     */
    private final Handler _Handler = new Handler();

    public
    Stage(StageHost host) {
        nativeInitialize(host);
    }

    public
    interface OnCompositionCompleteCallback {
        /**
         * called after composition operation.
         * @param self
         */
        void onCompositionComplete(Stage self);
    }

    private OnCompositionCompleteCallback _CompositionCompleteCallback;

    public
    void setOnCompositionCompleteCallback(OnCompositionCompleteCallback v) {
        _CompositionCompleteCallback = v;
    }

    public
    interface OnLayoutReadyCallback {
        /**
         * called after layout operation.
         * @param self
         */
        void onLayoutReady(Stage self);
    }

    private OnLayoutReadyCallback _LayoutReadyCallback;

    public
    interface OnSceneChangeListener {
        /**
         * scene size is available now
         * @param self
         * @param width
         * @param height
         */
        void onSceneChange(Stage self, int width, int height);
    }

    private OnSceneChangeListener _OnSceneChangeListener;

    public
    void setOnSceneChangeListener(OnSceneChangeListener v) {
        _OnSceneChangeListener = v;
    }

    private StageOutput _Output;

    private
    void dispatchOnSceneChange() {
        if(_OnSceneChangeListener != null) {
            _OnSceneChangeListener.onSceneChange(this, _SceneWidth, _SceneHeight);
        }
    }


    /**
     * Creates the complex output on the first call and returns the same one afterwards; if a
     * bitmap output was created first, the cast throws ClassCastException.
     */
    public
    ComplexStageOutput getComplexOutput(){
        if(_Output == null) {
            _Output = new ComplexStageOutput(this);
        }

        return (ComplexStageOutput)_Output;
    }

    public
    BitmapStageOutput createBitmapOutput(int width, int height) {
        // Only one output may exist, so this throws once either kind of output has been created.
        if(_Output != null)
            throw new IllegalStateException();

        _Output = new BitmapStageOutput(this, width, height);

        return (BitmapStageOutput)_Output;
    }

    /**
     * Returns null before createBitmapOutput, and the cast throws if the complex output was made
     * instead.
     */
    public
    BitmapStageOutput getBitmapOutput() {
        return (BitmapStageOutput)_Output;
    }

    private long _DurationNano;
    private int _SceneWidth;
    private int _SceneHeight;
    private float _Time;

    public
    long getDurationNano() {
        return _DurationNano;
    }

    public
    int getSceneWidth() {
        return _SceneWidth;
    }

    public
    int getSceneHeight() {
        return _SceneHeight;
    }

    private native void nativeInitialize(StageHost host);

    private native float nativeGetDuration();

    private native int nativeGetSceneWidth();

    private native int nativeGetSceneHeight();

    private
    void loadSceneInfo() {
        // The native duration is a float that secondsToNanos converts into the value
        // getDurationNano returns.
        _DurationNano = TimeUnitUtil.secondsToNanos(nativeGetDuration());

        _SceneWidth = nativeGetSceneWidth();
        _SceneHeight = nativeGetSceneHeight();
    }

    private native void nativeSetSource(String s);

    public
    void setSource(String filePath) {
        nativeSetSource(filePath);

        // Duration and size belong to the newly loaded scene, so they are reloaded before the
        // listener runs; this way the listener sees the new width and height.
        loadSceneInfo();

        dispatchOnSceneChange();
    }

    private native void nativeSetContent(String json, String baseURL);

    public
    void setContent(String json, String baseURL) {
        nativeSetContent(json, baseURL);

        loadSceneInfo();

        dispatchOnSceneChange();
    }

    private native void nativeSetTime(float v);

    public
    void setTimeNano(long nanos, OnLayoutReadyCallback cb) {
        float seconds = TimeUnitUtil.nanosToSeconds(nanos);
        setTimeSeconds(seconds, cb);
    }

    public
    void setTimeSeconds(float v, OnLayoutReadyCallback cb) {
        // _Time keeps the latest request so that onLayoutReady can drop reports for older
        // requests.
        _Time = v;

        nativeSetTime(_Time);

        // A newer request replaces any pending callback, so only the latest callback can fire.
        _LayoutReadyCallback = cb;
    }

    /**
     * Only the callback is dropped; _Time is unchanged, so the matching report is still consumed
     * but calls nothing.
     */
    public
    void cancelLayout(){
        _LayoutReadyCallback = null;
    }

    private native void nativeRealize();

    public
    void realize() {
        nativeRealize();
    }

    private native void nativeUnrealize();

    public
    void unrealize() {
        nativeUnrealize();
    }

    private native void nativeDispose();

    public
    void dispose() {
        nativeDispose();
    }

    private
    void onLayoutReady(float v) {
        // This is an exact float comparison. For example, after setTimeSeconds(1.0) and then
        // setTimeSeconds(2.0), a report of 1.0 is ignored and only 2.0 fires.
        if(v != _Time) return;

        // Setting _Time to infinity makes any later report of the same time a no-op, so each
        // request fires at most once.
        _Time = Float.POSITIVE_INFINITY;

        if(_LayoutReadyCallback != null) {
            // The field is cleared before the call, so the callback can start a new setTime
            // request without that request being wiped.
            OnLayoutReadyCallback layoutCB = _LayoutReadyCallback;
            _LayoutReadyCallback = null;
            layoutCB.onLayoutReady(this);
        }
    }

    /**
     * called by JNI thread
     * @param v
     */
    private
    void notifyLayoutReady(final float v) {
        // Moves the report from the JNI thread onto the Handler's thread, where _Time and the
        // callback are read and written.
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                onLayoutReady(v);
            }
        });
    }

    /**
     * called by JNI thread
     */
    private
    void notifyCompositionComplete() {
        // Unlike layout reports, this callback runs directly on the calling JNI thread.
        if(_CompositionCompleteCallback != null) {
            _CompositionCompleteCallback.onCompositionComplete(this);
        }
    }

    private native static void nativeClassInitialize();
}
