/*
 * Routes camera device and capture-session work onto a Handler's thread. The static helpers wrap a
 * device, session or capture request in a Message tagged with one of the WHAT codes.
 * handleMessage, installed as the Handler's callback, casts msg.obj back and calls the matching
 * do* method. Callers never invoke doOpen, doConfigure and the others directly, and the Handler's
 * looper runs them one at a time in queue order.
 */
package com.duanqu.qupai.android.camera.impl;

import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.android.camera.CaptureRequest;

final class DefaultCallback implements
        Handler.Callback {

    /**
     * Message codes. Each must stay unique, since handleMessage picks both the action and the cast
     * of msg.obj from this code alone.
     */
    private static final int
            WHAT_CAPTURE_REQUEST        = 1,
            WHAT_SESSION_AUTO_FOCUS     = 2,
            WHAT_SESSION_CONFIGURE      = 3,
            WHAT_DEVICE_OPEN            = 4,
            WHAT_DEVICE_CLOSE           = 5,
            WHAT_SESSION_BUFFER_AVAILABLE = 6,
            WHAT_SESSION_CLOSE          = 7;
    @Override
    public boolean handleMessage(Message msg) {
        // Returning true tells Handler the message is consumed. Returning false lets Handler fall
        // through to its own handleMessage.
        switch (msg.what) {
            case WHAT_CAPTURE_REQUEST:
                CaptureRequest req = (CaptureRequest) msg.obj;
                // A capture request carries its session in target, so the request must have been
                // built for a DefaultCaptureSession or this cast fails.
                DefaultCaptureSession session = (DefaultCaptureSession) req.target;
                session.doSetCaptureRequest(req);
                return true;
            case WHAT_SESSION_AUTO_FOCUS:
                final DefaultCaptureSession dSession = (DefaultCaptureSession) msg.obj;
                dSession.doAutoFocus();
                return true;
            case WHAT_SESSION_CONFIGURE:
                DefaultCaptureSession session2 = (DefaultCaptureSession) msg.obj;
                session2.doConfigure();
                return true;
            case WHAT_SESSION_BUFFER_AVAILABLE:
                DefaultCaptureSession session3 = (DefaultCaptureSession) msg.obj;
                session3.doBufferAvailable();
                return true;
            case WHAT_SESSION_CLOSE:
                DefaultCaptureSession session4 = (DefaultCaptureSession) msg.obj;
                session4.doClose();
                return false;
            case WHAT_DEVICE_OPEN:
                DefaultDevice device0 = (DefaultDevice) msg.obj;
                device0.doOpen();
                return true;
            case WHAT_DEVICE_CLOSE:
                DefaultDevice device01 = (DefaultDevice) msg.obj;
                device01.doClose();
                return true;
        }
        return false;
    }

    /**
     * Uses the device's own handler, unlike the other helpers, which take the Handler as an
     * argument.
     */
    static void sendMessage(DefaultDevice device, int what) {
        final Handler handler = device.getHandler();
        handler.obtainMessage(what, device).sendToTarget();
    }

    static void open(DefaultDevice device) {
        sendMessage(device, WHAT_DEVICE_OPEN);
    }

    public static void close(Handler handler, DefaultDevice device) {
        handler.obtainMessage(WHAT_DEVICE_CLOSE, device).sendToTarget();
    }

    public static void configure(Handler handler, DefaultCaptureSession session) {
        handler.obtainMessage(WHAT_SESSION_CONFIGURE, session).sendToTarget();
    }

    public static void configure(Handler handler, CaptureRequest req) {
        handler.obtainMessage(WHAT_CAPTURE_REQUEST, req).sendToTarget();
    }

    public static void autoFocus(Handler handler, DefaultCaptureSession session) {
        handler.obtainMessage(WHAT_SESSION_AUTO_FOCUS, session).sendToTarget();
    }

    public static void close(Handler handler, DefaultCaptureSession session) {
        handler.obtainMessage(WHAT_SESSION_CLOSE, session).sendToTarget();
    }

    public static void bufferAvailable(Handler handler, DefaultCaptureSession session) {
        handler.obtainMessage(WHAT_SESSION_BUFFER_AVAILABLE, session).sendToTarget();
    }

    /**
     * Drops any queued buffer-available messages whose obj is this session, so doBufferAvailable
     * does not run for them.
     */
    public static void removeBufferAvailable(Handler handler, DefaultCaptureSession session) {
        handler.removeMessages(WHAT_SESSION_BUFFER_AVAILABLE, session);
    }
}
