/*
 * Runs a Renderer on a dedicated handler thread tied to a SurfaceHolder. The holder's create and
 * destroy callbacks post attach and detach runnables to the render thread and block until that
 * thread has set or cleared _Surface. Because of this, those steps are ordered with any queued
 * draw. requestDraw merges repeated requests into one queued draw. release posts a quit that also
 * clears the surface and wakes waiters, then joins the thread.
 */
package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.duanqu.qupai.utils.ThreadUtil;

import junit.framework.Assert;

public class RenderLoop {

    public interface Renderer {
        void onDraw(SurfaceHolder holder);
        void onSurfaceChanged(int width, int height);
    }

    private final HandlerThread _Thread = new HandlerThread("VideoRenderer");

    private SurfaceHolder _Holder;
    private Surface _Surface;

    /**
     * This object also serves as the monitor for handing _Surface between threads.
     */
    private final SurfaceHolder.Callback _Callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (_Surface != null) {
                _Handler.post(_DetachSurfaceRunnable);
                synchronized (_Callback) {
                    // Blocks until the render thread has run the detach; since that runs as a task
                    // on the same thread, it cannot overlap a draw.
                    while (_Surface != null) {
                        ThreadUtil.wait(_Callback);
                    }
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new surface is accepted only after the previous one has been detached.
            Assert.assertNull(_Surface);
            _Handler.post(_AttachSurfaceRunnable);
            synchronized (_Callback) {
                while (_Surface == null) {
                    ThreadUtil.wait(_Callback);
                }
            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, final int format, final int width, final int height) {
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    _Renderer.onSurfaceChanged(width, height);
                }
            });
        }
    };

    private final Runnable _AttachSurfaceRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (_Callback) {
                _Surface = _Holder.getSurface();
                _Callback.notifyAll();
            }
            // The first frame is drawn as soon as the surface is attached.
            requestDraw();
        }
    };

    private final Runnable _DetachSurfaceRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (_Callback) {
                _Surface = null;
                _Callback.notifyAll();
            }
        }
    };

    private final Runnable _QuitRunnable = new Runnable() {
        @Override
        public void run() {
            _Thread.quit();
            synchronized (_Callback) {
                // Clearing _Surface here also releases a caller blocked in surfaceDestroyed.
                _Surface = null;
                _Callback.notifyAll();
            }
        }
    };

    private final Runnable _DrawRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before drawing, so a request made during onDraw queues another
            // pass.
            synchronized (_DrawRunnable) {
                _DrawRequested = false;
            }
            // Without a surface the draw is skipped, and the request is consumed.
            if (_Surface != null) {
                _Renderer.onDraw(_Holder);
            }
        }
    };

    private final Handler _Handler;

    private Renderer _Renderer;
    private boolean _DrawRequested;

    public RenderLoop() {
        _Thread.start();
        _Handler = new Handler(_Thread.getLooper());
    }

    public void setRenderer(Renderer renderer) {
        _Renderer = renderer;
    }

    public void setSurface(SurfaceHolder holder) {
        if (_Holder != null) {
            _Holder.removeCallback(_Callback);
            if (_Surface != null) {
                // When switching holders while a surface is attached, the old surface is detached
                // synchronously first.
                _Callback.surfaceDestroyed(_Holder);
            }
        }
        _Holder = holder;
        if (_Holder != null) {
            _Holder.addCallback(_Callback);
        }
    }

    public void release() {
        _Handler.post(_QuitRunnable);
        // Blocks until the render thread has finished.
        ThreadUtil.join(_Thread);
    }

    public void requestDraw() {
        // _DrawRunnable also guards _DrawRequested, so at most one draw is queued at a time.
        synchronized (_DrawRunnable) {
            if (!_DrawRequested) {
                _DrawRequested = true;
                _Handler.post(_DrawRunnable);
            }
        }
    }

    public void post(Runnable task) {
        _Handler.post(task);
    }
}
