package com.duanqu.qupai.photo;

import android.view.View;

/**
 * The self-timer button of the photo page: the first tap starts the timer, the next stops it.
 */
public class PhotoCountDownListener implements View.OnClickListener {

    interface OnTimerListener {
        void onTimerStart();

        void onTimerStop();
    }

    private final View _Button;
    private final OnTimerListener _Listener;

    PhotoCountDownListener(View button, OnTimerListener listener) {
        _Button = button;
        _Listener = listener;
        _Button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final boolean start = !_Button.isActivated();
        _Button.setActivated(start);
        if (start) {
            _Listener.onTimerStart();
        } else {
            _Listener.onTimerStop();
        }
    }
}
