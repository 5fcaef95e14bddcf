package com.duanqu.qupai.recorder;

import android.view.MotionEvent;
import android.view.View;

import com.duanqu.qupai.utils.Observable;
import com.duanqu.qupai.utils.Observer;

/**
 * The capture button: recording runs while it is held down. The button is the session's initiator
 * for that time, so a self-timer cannot start meanwhile and letting go stops the clip.
 */
public class RecordButtonBinding
        implements View.OnTouchListener, RecorderSession.Initiator, Observer {

    private final View _View;
    private final RecorderSession _Session;

    public RecordButtonBinding(View view, RecorderBinding binding) {
        _View = view;
        _Session = binding.getSession();
        _View.setOnTouchListener(this);

        binding.addObserver(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!_View.isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _View.setPressed(true);
                if (_Session.attachInitiator(this)) {
                    if (!_Session.requestRecorderStart(this)) {
                        _Session.detachInitiator(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _View.setPressed(false);
                _Session.detachInitiator(this);
                return true;
        }
        return true;
    }

    @Override
    public void onDetachInitiator(RecorderSession session) {
        _View.setPressed(false);
    }

    @Override
    public void update(Observable observable, Object content) {
        final RecorderSession.Initiator initiator = _Session.getInitiator();
        _View.setActivated(_Session.isRecording());
        _View.setEnabled(!_Session.isDurationLimitReached()
                && (initiator == null || initiator == this));
    }
}
