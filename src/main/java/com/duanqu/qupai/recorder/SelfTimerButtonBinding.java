/*
 * Keeps the self-timer button's activated and enabled states in step with the self-timer model and
 * the recorder session, refreshing on observer updates and clip list changes. A click reports to
 * the tracker and then toggles the timer.
 */
package com.duanqu.qupai.recorder;

import android.view.View;

import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.utils.Observable;
import com.duanqu.qupai.utils.Observer;

/**
 * 更新定时自拍按钮的状态
 */
public class SelfTimerButtonBinding
        implements View.OnClickListener, ClipManager.Listener, Observer {

    private final View _View;
    private final Tracker _Tracker;
    private final SelfTimerModel _Model;

    public SelfTimerButtonBinding(final View view,
                                  final RecorderBinding binding,
                                  final Tracker tracker) {
        _View = view;
        _View.setOnClickListener(this);
        _Tracker = tracker;
        _Model = binding.getSelfTimer();

        binding.addObserver(this);
        binding.addListener(this);
    }

    @Override
    public void update(Observable observable, Object parameter) {
        // The observed parameter must be a RecorderSession, or this cast throws.
        update((RecorderSession)parameter);
    }

    private void update(RecorderSession recorder){
        final boolean activated = _Model.isStarted();
        // 改变UI
        if (activated != _View.isActivated()) {
            // Only a real change reaches onActivatedChange, so it fires once per transition.
            _View.setActivated(activated);
            _Tracker.onActivatedChange(_View);
        }
        // 未达到时长限制，且倒计时开始或者录制没有开始的时候可用
        final boolean enabled = !recorder.isDurationLimitReached() &&
                (_Model.isStarted() || !recorder.isRecording());

        // Example: while recording with no countdown the button is disabled; during a countdown it
        // stays enabled so the timer can be stopped.
        _View.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        // Reported before the toggle, so the tracker sees the button's state from before the
        // click.
        _Tracker.onClick(view);

        if (_View.isActivated()) {
            _Model.stopSelfTimer();
        } else {
            _Model.startSelfTimer();
        }
    }

    @Override
    public void onClipListChange(ClipManager clips, int state) {
        update(_Model.getSession());
    }

}
