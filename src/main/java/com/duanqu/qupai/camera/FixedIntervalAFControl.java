/*
 * Runs camera autofocus on a timer. start stores the camera and posts a delayed message to the
 * handler's looper, and the shared static callback turns that message into an autoFocus call.
 * onAutoFocus reschedules after a success or once the retry limit is hit, and otherwise retries at
 * once. stop clears the camera and drops pending messages, so a late focus result is ignored.
 */
package com.duanqu.qupai.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.media.Sample;

// runs auto focus at a fixed interval, retrying failed attempts up to the retry limit
public class FixedIntervalAFControl implements AFControl, Camera.AutoFocusCallback
{
    private static final String TAG = "AFControl";

    /**
     * Static and shared by every instance: the instance rides in msg.obj, so one callback serves
     * all handlers.
     */
    private static final Handler.Callback _Callback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            FixedIntervalAFControl afc = (FixedIntervalAFControl) msg.obj;
            afc.startAutoFocus();
            return false;
        }
    };

    private Camera      _Camera;
    private int         _Retry;

    /**
     * With the default 0, a failure reschedules right away with no immediate retry. With 2, two
     * retries happen back to back before rescheduling.
     */
    private int         _RetryLimit = 0;

    /**
     * Delay in milliseconds before each scheduled focus attempt.
     */
    private int         _AFInternal = 4000; // ms


    private final Handler _Handler;

    public FixedIntervalAFControl(Looper looper)
    {
        _Handler = new Handler(looper, _Callback);
    }

    public void setRetryLimit(int value)
    {
        _RetryLimit = value;
    }

    @Override
    public void start(Camera camera)
    {
        _Camera = camera;
        _Retry = 0;
        scheduleAF();
    }

    @Override
    public void stop()
    {
        _Camera = null;
        _Handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void feedSample(Sample sample)
    {

    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        if (null == _Camera)
        {
            return;
        }
        if (success)
        {
            _Retry = 0;
            scheduleAF();
        }
        else
        {
            if (_Retry >= _RetryLimit)
            {
                Log.e(TAG, "retry limit reached " + _RetryLimit);
                _Retry = 0;
                scheduleAF();
            }
            else
            {
                _Camera.autoFocus(this);
                ++_Retry;
            }
        }
    }

    private void startAutoFocus()
    {
        _Camera.autoFocus(this);
    }

    private void scheduleAF()
    {
        Message msg = _Handler.obtainMessage(0, this);
        _Handler.sendMessageDelayed(msg, _AFInternal);
    }
}
