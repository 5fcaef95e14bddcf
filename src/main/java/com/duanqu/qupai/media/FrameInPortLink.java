/*
 * Connects a native frame source to the Java sample-link interface. The constructor wraps the
 * session's message queue in a MessageSender and hands it to native initialization. requestFrame
 * asks the native side for a frame and keeps the receiver when none is ready. When the native side
 * later posts its data-available message, the handler calls onDataAvailable, which takes the
 * stored receiver, clears it and tells it that a sample can be read.
 */
package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.jni.MessageSender;
import com.duanqu.qupai.utils.Assert;

public abstract class FrameInPortLink extends ANativeObject implements
        MediaElement, MediaSampleInLink {

    private final MessageSender _MessageSender;

    public FrameInPortLink(MediaSession session) {
        this._MessageSender = new MessageSender(
                session.getMessageQueue(), CALLBACK, this);

        this._initialize(_MessageSender);
    }

    @Override
    public synchronized int requestFrame(SampleReceiver receiver) {
        int rv = this._requestFrame();
        // Only a negative result stores the receiver, and a later failed request replaces it, so
        // at most one receiver is waiting at any time.
        if (rv < 0) this._Receiver = receiver;
        return rv;
    }

    private void onDataAvailable() {
        final MediaSampleInLink.SampleReceiver receiver;
        // The receiver is taken and cleared under the lock but called outside it, so each stored
        // receiver is notified once and can call requestFrame again from its callback.
        synchronized (this) {
            receiver = _Receiver;
            _Receiver = null;
        }
        if (null != receiver) {
            receiver.onSampleAvailable(this);
        }
    }

    @Override
    public int prepare(MediaSession session) {
        return _prepare();
    }

    @Override
    public boolean start(MediaSession session, boolean paused) {
        _start();
        return true;
    }

    @Override
    public void flush(MediaSession session) {
    }

    @Override
    public void stop(MediaSession session) {
    }

    @Override
    public void release() {
        // The native side is released first, then the sender that was given to it.
        _release();
        _MessageSender.release();
    }

    private native void _initialize(MessageSender sender);

    private native int _prepare();

    private native int _start();

    private native int _requestFrame();

    private native void _release();

    private MediaSampleInLink.SampleReceiver _Receiver;

    /**
     * The callback is static and keeps no state, because the target link comes from each message's
     * obj.
     */
    private static final Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            final FrameInPortLink self = (FrameInPortLink) msg.obj;

            switch (msg.what) {
                // sent by the native side when data becomes available
                case 17:
                    self.onDataAvailable();
                    break;

                // Any unexpected message code is reported through Assert.fail.
                default:
                    Assert.fail();
                    break;
            }
            return true;
        }
    };
}
