package com.duanqu.qupai.android.camera;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Captures from an opened camera on the thread of a looper: attach configures the camera with a
 * configuration and tells the completion listener, destroy lets the capture detach. Errors go to
 * the callback on the same thread.
 */
public abstract class CameraCapture<C extends CameraCapture.Callback> {

    public interface Callback {
        void onError(CameraCapture<?> capture, int error, Throwable tr);
    }

    public interface OnConfigureCompletionListener {
        void onConfigureCompletion(CameraCapture<?> capture);
    }

    private static final String TAG = "CameraCapture";

    private final Handler _Handler;
    private final Configuration _Configuration = new Configuration();

    protected Camera _Camera;

    private C _Callback;
    private OnConfigureCompletionListener _OnConfigureCompletionListener;

    public CameraCapture(Looper looper) {
        _Handler = new Handler(looper);
    }

    public void setCallback(C callback) {
        _Callback = callback;
    }

    protected C getCallback() {
        return _Callback;
    }

    public void setOnConfigureCompletionListener(OnConfigureCompletionListener listener) {
        _OnConfigureCompletionListener = listener;
    }

    /**
     * Configures camera with c on the looper's thread.
     */
    public void attach(final Camera camera, Configuration c) {
        final Configuration conf = new Configuration();
        conf.set(c);
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                _Camera = camera;
                synchronized (_Configuration) {
                    _Configuration.set(conf);
                }
                if (doConfigureCamera(true) && _OnConfigureCompletionListener != null) {
                    _OnConfigureCompletionListener.onConfigureCompletion(CameraCapture.this);
                }
            }
        });
    }

    public void destroy() {
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                if (_Camera != null) {
                    doBeforeDestroy();
                }
            }
        });
    }

    public void getConfiguration(Configuration out) {
        synchronized (_Configuration) {
            out.set(_Configuration);
        }
    }

    protected boolean doConfigureCamera(boolean reset_config) {
        try {
            final Configuration c = new Configuration();
            getConfiguration(c);
            _Camera.configure(c, reset_config);
            synchronized (_Configuration) {
                _Configuration.set(c);
            }
            return true;
        } catch (Throwable tr) {
            sendError(2, tr);
            return false;
        }
    }

    protected void doBeforeDestroy() {
        _Camera = null;
    }

    protected void sendError(int error, Throwable tr) {
        Log.e(TAG, "camera capture error " + error, tr);
        if (_Callback != null) {
            _Callback.onError(this, error, tr);
        }
    }
}
