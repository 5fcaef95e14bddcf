/*
 * Moves samples unchanged from an input link to an output link on the session's looper thread. A
 * downstream requestSample sets a flag and posts a message. The handler thread then drains the
 * input into the output until the input is empty, the output refuses a sample, or a read fails, in
 * which case EOS is written. When the input runs dry, it asks the input link for a frame with
 * itself as receiver. An arrival notification posts a message that clears the in-request flag and
 * drains again.
 */
package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.project.Clip;

import java.io.IOException;

public class PassThrough implements
        MediaElement,
        MediaSampleOutLink.SampleProvider,
        MediaSampleInLink.SampleReceiver {

    public static interface Transform {
        void transform(Object src, Clip bean);
    }

    private static final String TAG = "PassThrough";

    private static final int WHAT_DATA_REQUEST = 1;
    private static final int WHAT_DATA_AVAILABLE = 2;

    /**
     * Static and shared by all instances; each message carries its PassThrough in obj.
     */
    private static final Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final PassThrough self = (PassThrough) msg.obj;
            switch (msg.what) {
                case WHAT_DATA_AVAILABLE:
                    self.onSampleAvailable();
                    break;
                case WHAT_DATA_REQUEST:
                    self.processData();
                    break;
            }
            return false;
        }
    };

    private MediaSampleInLink _InLink;
    private MediaSampleOutLink _OutLink;
    /**
     * True while a requestFrame returned negative and onSampleAvailable is awaited; this stops
     * duplicate registrations.
     */
    private boolean _InPortDataRequested = false;
    /**
     * Set by a downstream request and cleared when a drain starts; a queued drain returns early if
     * it is not set.
     */
    private boolean _OutPortDataRequested = false;

    private final String _Name;
    private final Handler _Handler;

    public PassThrough(MediaSession session, String name) {
        _Handler = new Handler(session.getLooper(), CALLBACK);
        _Name = name;
    }

    public void setInLink(MediaSampleInLink link) {
        _InLink = link;
    }

    public void setOutLink(MediaSampleOutLink link) {
        link.setSampleProvider(this);
        _OutLink = link;
    }

    /** Invoked on InPort. **/
    @Override
    public void onSampleAvailable(MediaSampleInLink link) {
        Log.v(TAG, _Name + ": onSampleAvailable");
        sendMessage(WHAT_DATA_AVAILABLE);
    }

    private void requestInPortSample () {
        if (!_InPortDataRequested) {
            final int rv = _InLink.requestFrame(this);
            Log.v(TAG, _Name + ": request " + rv);
            // A non-negative result posts another drain through the handler instead of waiting for
            // a receiver callback.
            if (rv >= 0) {
                sendMessage(WHAT_DATA_AVAILABLE);
            } else {
                _InPortDataRequested = true;
            }
        }
    }

    /** Invoked on OutPort. **/
    @Override
    public synchronized int requestSample(MediaSampleOutLink link) {
        Log.v(TAG, _Name + ": requestSample");
        if (!_OutPortDataRequested) {
            _OutPortDataRequested = true;
            sendMessage(WHAT_DATA_REQUEST);
        }
        // Returns -1 every time; samples reach downstream later through writeSample.
        return -1;
    }

    /** Invoked on thread. **/
    private void processData() {
        synchronized (this) {
            if (!_OutPortDataRequested) {
                Log.v(TAG, _Name + ": no in port data request");
                return;
            }
            // Cleared before draining, so a request that arrives during the drain posts a fresh
            // message.
            _OutPortDataRequested = false;
        }

        while (true) {
            final Sample s;
            try {
                s = _InLink.readSample();
            } catch (IOException e) {
                _OutLink.writeEOS();
                break;
            }
            if (s == null) {
                // On empty input the request flag is re-armed so the next arrival drains again. If
                // a new downstream request already set it, a drain message is pending, so the loop
                // just stops.
                synchronized (this) {
                    if (_OutPortDataRequested) {
                        break;
                    }
                    _OutPortDataRequested = true;
                }
                requestInPortSample();
                break;
            }

            // A result of zero or less ends this drain; draining resumes on the next request or
            // arrival.
            if (_OutLink.writeSample(s) <= 0) {
                Log.v(TAG, _Name + ": out port full");
                break;
            }
            Log.v(TAG, _Name + ": write sample");
        }
    }

    /** Invoked on thread. **/
    private void onSampleAvailable () {
        _InPortDataRequested = false;
        processData();
    }

    @Override
    public int prepare(MediaSession session) {
        _InPortDataRequested = false;
        _OutPortDataRequested = false;
        return 0;
    }

    @Override
    public boolean start(MediaSession session, boolean restart) {
        return false;
    }

    @Override
    public void flush(MediaSession session) {}

    @Override
    public void stop(MediaSession session) {}

    @Override
    public void release() {}

    private void sendMessage(int what) {
        // Puts this in obj, which matches the cast in CALLBACK.
        _Handler.obtainMessage(what, this).sendToTarget();
    }
}
