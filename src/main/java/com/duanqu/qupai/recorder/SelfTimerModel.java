/*
 * Runs a recording self-timer countdown on an Android Handler. startSelfTimer claims the
 * RecorderSession as its initiator and schedules timed ticks. Each tick reports the remaining
 * milliseconds to a single OnTimerListener, and at the deadline it asks the session to start
 * recording. Stopping, or being detached by the session, removes pending ticks and reports -1 so
 * the listener can clear its display. All times are milliseconds derived from System.nanoTime.
 */
package com.duanqu.qupai.recorder;

import android.os.Handler;
import android.os.Message;

public class SelfTimerModel implements RecorderSession.Initiator {

    public interface OnTimerListener {

        /**
         * initial is true only for the first call from startSelfTimer, where delayMs is the whole
         * wait; tick calls pass the time left, and stopSelfTimer passes -1.
         */
        public void onTimer(SelfTimerModel model, boolean initial, int delayMs);

    }

    private final RecorderSession _Session;
    private final RecorderPrefs _Prefs;
    private OnTimerListener _OnTimerListener;
    /**
     * Absolute deadline in milliseconds at which a tick requests the recorder start.
     */
    private long _StartTimestamp;
    private final Handler _Handler;

    public SelfTimerModel(
            RecorderSession session,
            RecorderPrefs prefs) {
        this._Session = session;
        this._Prefs = prefs;
        // The Handler(Callback) constructor binds to the calling thread's Looper, so the model
        // must be built on a thread that has one; every tick then runs on that thread.
        this._Handler = new Handler(CALLBACK);
    }

    public RecorderPrefs getPrefs() {
        return _Prefs;
    }
    
    public void setOnTimerListener(OnTimerListener listener) {
        _OnTimerListener = listener;
    }

    public RecorderSession getSession() {
        return _Session;
    }

    public void startSelfTimer() {
        if (!_Session.attachInitiator(this)) return;
        if (_Session.isDurationLimitReached()) return;

        _Prefs.increaseSelfTimerUseCount();

        int initial_delay = _Prefs.getSelfTimerInitialDelay();
        int delay = _Prefs.getSelfTimerDelay();

        // Example: initial delay 1000, delay 3000 and a clock of 50000 give a first tick at 51000,
        // a deadline of 54000 and an initial report of 4000.
        long timer_start = System.nanoTime() / 1000 / 1000 + initial_delay;

        _StartTimestamp = timer_start + delay;

        if (null != _OnTimerListener) {
            _OnTimerListener.onTimer(this, true, initial_delay + delay);
        }

        Message msg = _Handler.obtainMessage(WHAT_TIMER, this);
        _Handler.sendMessageAtTime(msg, timer_start);

    }

    public void stopSelfTimer() {
        _Session.detachInitiator(this);

        // Drops any pending tick so no later onTimer can request a recorder start.
        _Handler.removeMessages(WHAT_TIMER);

        if(null != _OnTimerListener) {
            _OnTimerListener.onTimer(this, false, -1);
        }

    }

    public boolean isStarted() {
        return _Session.getInitiator() == this;
    }

    @Override
    public void onDetachInitiator(RecorderSession session) {
        stopSelfTimer();
    }

    private void onTimer() {
        long now = System.nanoTime() / 1000 / 1000;

        // The cast is safe only while the wait stays within int range; once past the deadline the
        // value is zero or negative.
        if (_OnTimerListener != null) _OnTimerListener.onTimer(this, false, (int) (_StartTimestamp - now));
        if(now >= _StartTimestamp) {
            boolean succ = _Session.requestRecorderStart(this);

            if(!succ) {
                stopSelfTimer();
            }

        }else{
            Message msg = _Handler.obtainMessage(WHAT_TIMER, this);

            // The next tick comes one interval later but never past the deadline; with interval
            // 1000 the example ticks fall at 51000, 52000, 53000 and 54000, and the last one
            // reports 0 and requests the start.
            long time = Math.min(now + _Prefs.getSelfTimerInterval(), _StartTimestamp);

            _Handler.sendMessageAtTime(msg, time);
        }
    }

    private static final int WHAT_TIMER = 0;
    /**
     * Static and shared by all instances: the model travels in msg.obj, and since each instance
     * owns its Handler, removeMessages in stopSelfTimer clears only that instance's ticks.
     */
    private static final Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SelfTimerModel self = (SelfTimerModel)msg.obj;

            switch (msg.what) {
                case WHAT_TIMER:
                    self.onTimer();
            }

            return true;
        }
    };

}
