/*
 * Bounded FIFO of samples between a producer and a consumer. The producer writes samples and
 * end-of-stream; the consumer requests and reads them. A receiver registered by requestFrame is
 * notified once when a sample or end-of-stream arrives, and an optional provider is asked for more
 * whenever the queue runs low. The queue lock guards the samples, the receiver and the EOS flag,
 * and callbacks run outside it.
 */
package com.duanqu.qupai.media;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

public class MediaSampleQueue implements MediaSampleOutLink, MediaSampleInLink
{
    private static final String TAG = MediaSampleQueue.class.getSimpleName();

    private int _SampleCount;
    private long _LastSampleTimestamp;

    private boolean _EOS;
    /**
     * Soft limit: writes beyond it are still accepted, but writeSample's return drops to zero or
     * below.
     */
    private int _Limit = 5;

    private final LinkedList<Sample> _Queue = new LinkedList<Sample>();

    private SampleReceiver _Receiver;
    private SampleProvider _Provider;

    public void setLimit(int value) {
        _Limit = value;
    }

    public long getSampleCount() {
        return _SampleCount;
    }

    public long getLastSampleTimestamp() {
        return _LastSampleTimestamp;
    }



    public void prepare() {
        synchronized (_Queue) {
            while (!_Queue.isEmpty()) {
                // Queued samples are released, not just dropped, before the counters and EOS flag
                // reset for a new run.
                _Queue.pop().release();
            }
        }

        _SampleCount = 0;
        _LastSampleTimestamp = 0;
        _EOS = false;
    }

    /**
     * Returns the queued count if any remain, or 0 once drained at end-of-stream. Otherwise it
     * registers the receiver and returns the provider's answer, or -1 when there is no provider.
     */
    public int requestFrame(SampleReceiver receiver) {
        synchronized (_Queue) {
            if (!_Queue.isEmpty()) {
                return _Queue.size();
            }
            if (_EOS) {
                return 0;
            }

            _Receiver = receiver;

            if (_Provider != null) {
                return _Provider.requestSample(this);
            } else {
                return -1;
            }
        }
    }

    public Sample readSample() throws IOException {
        final Sample sample;
        final int count;
        synchronized (_Queue) {
            if (_Queue.isEmpty()) {
                // An empty queue yields null before end-of-stream and an IOException after it.
                if (_EOS) {
                    throw new IOException();
                }
                return null;
            }

            sample = _Queue.removeFirst();
            count = _Queue.size();
        }

        // Example: with limit 5 and four queued, one read leaves three, so the provider is asked
        // for more.
        ++_SampleCount;

        // ask for more once the queue drops below its limit
        if (count < _Limit && _Provider != null) {
            _Provider.requestSample(this);
        }

        return sample;
    }

    @Override
    public int writeSample(Sample sample) {
        SampleReceiver receiver = null;
        int rv = -1;

        synchronized (_Queue) {
            if (_EOS) {
                Log.w(TAG, "dropping sample after eos: " + sample.getTimestamp());
            } else {
                receiver = _Receiver;
                _Receiver = null;

                _Queue.addLast(sample);

                // Remaining room. Example: with limit 5, a write that makes five queued returns 0,
                // and a sixth returns -1.
                rv = _Limit - _Queue.size();

                _LastSampleTimestamp = sample.getTimestamp();
                // Nulling the local marks the sample as accepted. After the lock, only a dropped
                // sample is released and only an accepted one triggers notification.
                sample = null;
            }
        }

        if (sample != null) {
            sample.release();
        } else if (receiver != null) {
            receiver.onSampleAvailable(this);
        }

        return rv;
    }

    @Override
    public void writeEOS() {
        SampleReceiver receiver = null;

        synchronized (_Queue) {
            if (_EOS) {
                return;
            }

            _EOS = true;

            // The receiver is woken here only when nothing remains to read, so its next readSample
            // sees end-of-stream.
            if (_Queue.isEmpty()) {
                receiver = _Receiver;
                _Receiver = null;
            }
        }

        if (receiver != null) {
            receiver.onSampleAvailable(this);
        }
    }

    public void setSampleProvider(SampleProvider provider) {
        _Provider = provider;
    }

}
