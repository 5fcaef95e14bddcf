/*
 * Bridges a native texture source to an Android SurfaceTexture. Native code calls onRealize with a
 * GL texture name to create the SurfaceTexture and onUnrealize to release it, and the listener
 * hears of each. Listener changes are posted to the StageHost handler thread, and a listener set
 * after creation is told about the existing texture at once. Each frame-available event goes to
 * native code first and then to the listener.
 */
package com.duanqu.qupai.stage.android;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import com.duanqu.qupai.jni.ANativeHandle;

public final
class SurfaceTextureAdapter extends ANativeHandle
        implements SurfaceTexture.OnFrameAvailableListener {

    static { nativeClassInitialize(); }
    private final float[] TransformMatrix_ = new float[16];

    private SurfaceTextureListener _Listener;
    private SurfaceTexture _Texture;
    private long Timestamp_;
    private final Handler _Handler;

    SurfaceTextureAdapter(StageHost host, String path) {
        // Shares the host's handler, so listener changes run on the StageHost thread.
        _Handler = host._Handler;

        nativeInitialize(host, path);
    }

    public interface SurfaceTextureListener {

        /**
         * called when the OpenGL context and texture are created.
         * @param self
         * @param texture - which was created previously
         */
        void onSurfaceTextureCreate(SurfaceTextureAdapter self, SurfaceTexture texture);

        /**
         * called when the OpenGL context and texture will be destroy.
         * you could safely change the frame-source and call
         * the `SurfaceTexture.attachToGLContext`.
         * @param self
         */
        void onSurfaceTextureDestroy(SurfaceTextureAdapter self);

        /**
         * called when the a new content frame arrived.
         * @param self
         */
        void onSurfaceTextureFrame(SurfaceTextureAdapter self);
    }

    public
    void setListener(final SurfaceTextureListener listener) {
        // Because the change is posted, the listener is not yet in place when setListener returns.
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                doSetListener(listener);
            }
        });
    }

    private
    void doSetListener(SurfaceTextureListener listener) {
        _Listener = listener;

        // Catches up a listener set after onRealize, so it still receives the create event.
        if(_Texture != null && listener != null) {
            listener.onSurfaceTextureCreate(this, _Texture);
        }
    }

    /**
     * called by JNI.
     */
    private
    void onRealize(int texName) {
        // The texture is created inside the native realize call, on the GL context current at that
        // moment.
        _Texture = new SurfaceTexture(texName);
        _Texture.setOnFrameAvailableListener(this);

        if(_Listener != null) {
            _Listener.onSurfaceTextureCreate(this, _Texture);
        }
    }

    /**
     * called by JNI.
     */
    private
    void onUnrealize() {
        if(_Listener != null) {
            _Listener.onSurfaceTextureDestroy(this);
        }

        // The listener is told before release, so it can still detach or switch its frame source;
        // _Texture then stays null until the next onRealize.
        _Texture.release();
        _Texture = null;
    }

    public
    long getTimestamp() {
        return Timestamp_;
    }

    /**
     * Latches the newest frame, copies its 4x4 transform into TransformMatrix_ and keeps its
     * timestamp for getTimestamp; it must run where the texture's GL context is current.
     */
    private
    void updateSurfaceTexture(SurfaceTexture surface) {
        surface.updateTexImage();

        surface.getTransformMatrix(TransformMatrix_);

        Timestamp_ = surface.getTimestamp();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surface) {
        nativeNotifyFrameAvailable(surface);

        // _Listener is read once into a local, so the null check and the call see the same value
        // even if the host thread changes it in between.
        SurfaceTextureListener listener = _Listener;
        if(listener != null) {
            listener.onSurfaceTextureFrame(this);
        }
    }

    private static native void nativeClassInitialize();

    private native void nativeInitialize(StageHost host, String that);

    private native void nativeNotifyFrameAvailable(SurfaceTexture surface);
}
