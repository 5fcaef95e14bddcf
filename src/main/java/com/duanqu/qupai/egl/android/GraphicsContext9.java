/*
 * Android GraphicsContext that creates its EGL context with an optional client version and routes
 * its state-machine events through a Handler on the given Looper. sendMessage posts the event code
 * and argument with this instance as the message object. The shared static CALLBACK casts it back
 * and calls handleEvent on the looper's thread. realize only requests ATTACHED, while unrealize
 * goes through requestStateAndWait for LOADED.
 */
package com.duanqu.qupai.egl.android;

import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duanqu.qupai.egl.Connection;
import com.duanqu.qupai.egl.GraphicsContext;
import com.duanqu.qupai.utils.Assert;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class GraphicsContext9 extends GraphicsContext {

    private static final String TAG = "GraphicsContext9";

    public GraphicsContext9(Connection conn, Looper looper) {

        super(conn);

        _Handler = new Handler(looper, CALLBACK);
    }

    /**
     * Zero means no attribute list is passed, which leaves the client version at EGL's default.
     */
    private int      _ContextClientVersion = 0;
    private final Handler   _Handler;

    /**
     * Only allowed while both the requested and the current state are LOADED, because
     * doCreateContext reads this value when the context is built.
     */
    public void     setContextClientVersion(int value) {

        Assert.assertEquals(State.LOADED, getRequestedState());
        Assert.assertEquals(State.LOADED, getCurrentState());

        _ContextClientVersion = value;
    }

    @Override
    protected EGLContext    doCreateContext() {

        int[]       attrib_list = null;

        // For example, a value of 2 gives {EGL_CONTEXT_CLIENT_VERSION, 2, EGL_NONE}; EGL attribute
        // lists must end with EGL_NONE.
        if (_ContextClientVersion > 0) {

            attrib_list = new int[] {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION,
                    _ContextClientVersion,

                    EGL10.EGL_NONE
            };
        }

        // Passing EGL_NO_CONTEXT as the share context means the new context shares no objects with
        // any other context.
        return    _EGL.eglCreateContext(_Display,
                _Config,
                EGL10.EGL_NO_CONTEXT,
                attrib_list);
    }


    public void         realize() {

        requestState(State.ATTACHED);
    }

    public void         unrealize() {

        requestStateAndWait(State.LOADED);
    }


    /**
     * A single static callback serves every instance, because the target context travels in
     * msg.obj.
     */
    private static final Handler.Callback CALLBACK = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            final GraphicsContext9     gc = (GraphicsContext9)msg.obj;

                gc.handleEvent(msg.what, msg.arg1);

            return    true;
        }
    };

    @Override
    protected void          sendMessage(int what, int arg1) {

        _Handler.obtainMessage(what, arg1, 0, this)
                .sendToTarget();
    }
}
