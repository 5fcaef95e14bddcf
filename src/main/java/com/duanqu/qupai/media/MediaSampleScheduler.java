/*
 * Holds at most one sample pulled from an input link and asks a timeline to run a callback at that
 * sample's presentation time. The callback collects the sample with dequeueSample, which empties
 * the slot and at once pulls and schedules the next one. When the link has nothing ready, a
 * receiver is registered so that a later arrival restarts scheduling. attach must come before
 * start, because the end-of-stream flag starts true and blocks all scheduling; flush and detach
 * set it again.
 */
package com.duanqu.qupai.media;

import java.io.IOException;
import java.util.concurrent.ScheduledFuture;

public class MediaSampleScheduler {

    private static final String TAG = "SampleSched";

    private Runnable _Callback;
    private MediaSampleInLink _InLink;
    private MediaTimeline _Timeline;
    private ScheduledFuture<?> _RenderFuture;
    private Sample _CurrentSample;
    /**
     * Starts true, so scheduleSample and dequeueSample do nothing until attach clears it.
     */
    private boolean _EOS = true;

    public void setInLink(MediaSampleInLink queue) {
        _InLink = queue;
    }

    public boolean isEOS() {
        return _EOS;
    }

    public Sample dequeueSample(boolean renderedAudio) {
        final Sample retval;
        synchronized (this) {
            if (_EOS) {
                return null;
            }
            if (_CurrentSample != null) {
                retval = _CurrentSample;
                _CurrentSample = null;
            } else {
                retval = null;
            }
        }
        // Runs after the slot is emptied, so the next sample can be read and its callback timed.
        scheduleSample();
        return retval;
    }

    public void attach(Runnable callback) {
        _Callback = callback;
        _EOS = false;
    }

    public void flush() {
        Sample s;
        synchronized (this) {
            s = _CurrentSample;
            _CurrentSample = null;
            _EOS = true;
        }
        if (s != null) {
            s.release();
        }
    }

    public void detach() {
        synchronized (this) {
            _Callback = null;
            if (_RenderFuture != null) {
                _RenderFuture.cancel(false);
            }
            _EOS = true;
        }
    }

    public void setTimeline(MediaTimeline tl) {
        _Timeline = tl;
    }

    public void start() {
        scheduleSample();
    }

    private final MediaSampleInLink.SampleReceiver _Receiver =
            new MediaSampleInLink.SampleReceiver() {
        @Override
        public void onSampleAvailable(MediaSampleInLink link) {
            scheduleSample();
        }
    };

    private synchronized void scheduleSample() {
        if (_EOS) {
            return;
        }
        if (_CurrentSample != null) {
            return;
        }
        Sample s;
        try {
            s = _InLink.readSample();
        } catch (IOException e) {
            // A read error ends the stream, but the callback still fires at time 0, so the
            // consumer can see isEOS and get null from dequeueSample.
            _EOS = true;
            scheduleRender_l(0);
            return;
        }
        if (s == null) {
            // A negative result leaves the wait to _Receiver. A non-negative result fires the
            // callback at once, and that callback's dequeueSample then tries the read again.
            final int ret = _InLink.requestFrame(_Receiver);
            if (ret >= 0) {
                scheduleRender_l(0);
            }
        } else {
            /** record current sample. **/
            _CurrentSample = s;
            // Dividing by 1000 turns the sample timestamp into the timeline's milliseconds; for
            // example, 2,500,000 is scheduled at 2500.
            scheduleRender_l((int) (s.getTimestamp() / 1000));
        }
    }

    private void scheduleRender_l(int timestamp) {
        // The earlier callback is cancelled first, so at most one render callback from this
        // scheduler is pending.
        if (_RenderFuture != null) {
            _RenderFuture.cancel(false);
        }
        if (_Callback != null) {
            _RenderFuture = _Timeline.schedule(_Callback, timestamp);
        }
    }

} /* MediaSampleScheduler */
