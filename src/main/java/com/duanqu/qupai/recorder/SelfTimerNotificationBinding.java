/*
 * Shows the self-timer state on screen as the model's listener. During the initial wait it shows a
 * tip panel. On each tick it shows a rounded seconds countdown with an animation and a sound. Once
 * the reported time is zero or less, it hides everything.
 */
package com.duanqu.qupai.recorder;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

public class SelfTimerNotificationBinding implements SelfTimerModel.OnTimerListener {

    private final TextView _CountDownText;
    private final View _CountDownTip;
    private final Animator _Animator;
    private final RecorderPrefs _Prefs;
    /**
     * Created on the initial report and released when the countdown ends, so it lives for at most
     * one countdown.
     */
    private MediaPlayer _Player;

    public SelfTimerNotificationBinding(View root, SelfTimerModel model) {
        _CountDownText = (TextView)root.findViewById(R.id.text_self_timer_countdown);
        _CountDownText.setVisibility(View.GONE);

        _CountDownTip = root.findViewById(R.id.tip_self_timer_countdown);
        _CountDownTip.setVisibility(View.GONE);

        _CountDownTip.findViewById(R.id.ic_self_timer_countdown)
                    .setActivated(true);

        // The model holds one listener, so this replaces any earlier one.
        model.setOnTimerListener(this);

        _Prefs = model.getPrefs();

        _Animator = AnimatorInflater.loadAnimator(root.getContext(), R.animator.qupai_self_timer_countdown);
        _Animator.setTarget(_CountDownText);
    }

    @Override
    public void onTimer(SelfTimerModel model, boolean initial, int delay) {
        // Covers both the -1 sent on stop and a final tick at or past the deadline; releasing the
        // player here lets the next initial call create a fresh one.
        if(delay <= 0) {
            _CountDownText.setVisibility(View.GONE);
            _CountDownTip.setVisibility(View.GONE);

            if(_Player != null) {
                _Player.release();
                _Player = null;
            }

            _Animator.cancel();
        }else if(initial) {
            // MediaPlayer.create returns null on failure, which every later null check tolerates.
            if(_Player == null) {
                _Player = MediaPlayer.create(_CountDownText.getContext(), R.raw.qupai_stop_timer_countdown);
            }

            boolean has_cancel = _Prefs.hasSelfTimerCancelTip();
            View cancel_line = _CountDownTip.findViewById(R.id.tip_self_timer_countdown_cancel);
            // A preference decides whether the cancel hint line appears under the tip.
            cancel_line.setVisibility(has_cancel ? View.VISIBLE : View.GONE);

            _CountDownTip.setVisibility(View.VISIBLE);
            _CountDownText.setVisibility(View.GONE);

        }else{
            if(_Player != null) {
                // Skipping start while the clip is still playing keeps it from restarting on every
                // tick.
                if(!_Player.isPlaying()) {
                    _Player.start();
                }
            }

            _Animator.cancel();
            // Cancelling first restarts the animation from its beginning for each tick.
            _Animator.start();

            _CountDownTip.setVisibility(View.GONE);
            _CountDownText.setVisibility(View.VISIBLE);

            _CountDownText.setVisibility(View.VISIBLE);

            // Rounds to whole seconds: 2600 ms shows 3, 1500 ms shows 2, 1400 ms shows 1.
            int delay_sec =  Math.round( delay / 1000f) ;

            _CountDownText.setText( Integer.toString(delay_sec) );
        }
    }
}
