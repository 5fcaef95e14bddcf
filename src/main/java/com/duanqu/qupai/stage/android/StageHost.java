/*
 * Hosts the native stage runtime on its own HandlerThread and turns texture URLs into GL textures
 * for it. The builder collects bitmap resolvers in order. The constructor starts the thread, posts
 * an initialize message and blocks until initCheck returns true. Native init and dispose both run
 * on that thread through one static callback, and dispose then quits the looper and joins the
 * thread. readTextureURL tries each resolver in turn and uploads the first bitmap found to the
 * bound texture.
 */
package com.duanqu.qupai.stage.android;

import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.utils.HandlerUtil;
import com.duanqu.qupai.utils.ThreadUtil;

import java.io.File;
import java.util.ArrayList;

public
class StageHost extends ANativeObject {

    private static final String TAG = "StageHost";

    private final BitmapResolver[] _BitmapResolverList;
    private final HandlerThread _Thread = new HandlerThread("StageHost");

    /* default*/ final Handler _Handler;

    public static class Builder {

        private final ArrayList< BitmapResolver > _ResolverList = new ArrayList<>();

        public
        Builder addBitmapResolver(BitmapResolver v) {

            _ResolverList.add(v);

            return this;
        }

        public
        StageHost get() {
            return new StageHost(this);
        }

    }

    private
    StageHost(Builder that) {
        // The resolvers are copied into an array, so resolvers added to the builder afterwards do
        // not affect this host.
        _BitmapResolverList = that._ResolverList.toArray(new BitmapResolver[0]);

        _Thread.start();
        _Handler = new Handler(_Thread.getLooper(), CALLBACK);

        // The message carries this host as msg.obj, which the static CALLBACK uses to find its
        // target.
        sendMessage(WHAT_INITIALIZE);

        // Waiting on this object pairs with notifyAll under the same lock in the initialize
        // handler; the loop rechecks because wait can return early.
        synchronized (this) {

            while(!initCheck())
                ThreadUtil.wait(this);
        }
    }

    static {
        nativeClassInitialize();
    }

    private static final int WHAT_INITIALIZE = 1;
    private static final int WHAT_DISPOSE = 2;

    private native void nativeInitialize();
    private native void nativeDispose();

    /**
     * This callback is shared by all hosts, and each message names its host in obj; an unknown
     * what value throws AssertionError on the host thread.
     */
    private static final Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            final StageHost host = (StageHost)msg.obj;

            switch (msg.what) {
            case WHAT_INITIALIZE: {
                synchronized (host) {
                    host.nativeInitialize();
                    host.notifyAll();
                }
                break;
            }
            case WHAT_DISPOSE:
                host.nativeDispose();
                break;

            default:
                throw new AssertionError();
            }

            return true;
        }
    };

    public
    void dispose() {
        // Dispose is queued as a message, the looper is then asked to quit, and the caller joins
        // the host thread.
        sendMessage(WHAT_DISPOSE);

        HandlerUtil.quitSafely(_Handler);

        ThreadUtil.join(_Thread);
    }

    private
    void sendMessage(int what) {
        _Handler.obtainMessage(what, this).sendToTarget();
    }

    private static native void nativeClassInitialize();

    /**
     *
     * @param url
     * @return true - if success.
     */
    private
    boolean readTextureURL(String url) {
        final Uri uri;

        // Paths starting with / are treated as local files; for example, /sdcard/a.png becomes a
        // file URI, and anything else is parsed as a URI.
        if(url.startsWith("/")) {
            uri = Uri.fromFile(new File(url));
        } else {
            uri = Uri.parse(url);

            if(uri == null) {
                Log.e(TAG, "invalid url: " + url);
                return false;
            }
        }

        // Resolvers are tried in the order they were added, and the first non-null bitmap wins.
        for (BitmapResolver resolver : _BitmapResolverList) {
            final Bitmap bmp = resolver.resolveBitmap(uri);

            if(bmp != null) {
                // Uploads to level 0 of whatever texture is bound to GL_TEXTURE_2D on the current
                // context; the bitmap is recycled right after, so a resolver must return a bitmap
                // that may be recycled.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
                bmp.recycle();

                return true;
            }
        }

        Log.e(TAG, "no bitmap resolver for uri: " + uri);

        return false;
    }
    public
    SurfaceTextureAdapter createSurfaceTexture(String path) {

        return new SurfaceTextureAdapter(this, path);
    }
}
