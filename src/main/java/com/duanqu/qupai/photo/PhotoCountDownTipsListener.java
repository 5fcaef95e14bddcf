/*
 * Runs the self-timer display for photo capture. onTimerStart shows a tip and posts a delayed
 * start message. When that message fires, startCountDown plays a sound and shows the number of
 * seconds left. Each tick then counts down and posts the next tick, until the count reaches zero
 * and the capture listener is fired. onTimerStop clears both pending message types and hides
 * whatever is showing. A non-null _Player marks that the numbers phase has begun, and all delays
 * and counts come from RecorderPrefs.
 */
package com.duanqu.qupai.photo;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.recorder.RecorderPrefs;

/**
 *
 * 计时拍摄提示
 * 1. 点击后显示 "再次点击取消倒计时”提示
 * 2. 倒计时开始后显示倒计时数字，并播放音频提示
 * 3. 拍摄完成后复位
 *
 *
 */
public class PhotoCountDownTipsListener implements PhotoCountDownListener.OnTimerListener  {

    private final TextView _CountDownText;
    private final View _CountDownTip;
    private final Animator _Animator;

    private MediaPlayer _Player;
    private Handler mHandler;
    private RecorderPrefs mPrefs;

    /**
     * Message codes shared by the posting methods, the callback and onTimerStop's removeMessages
     * calls.
     */
    private final int WHAT_COUNTDOWN_START = 1;
    private final int WHAT_COUNTDOWN_ONGOING = 2;
    private int mDelaySeconds;
    private PhotoCaptureListener   mCaptureListener;

    /**
     * The Handler is built without a Looper, so it binds to the constructing thread's Looper; this
     * must run on a thread that has one, such as the UI thread.
     */
    PhotoCountDownTipsListener(View root, Fragment fragment, PhotoCaptureListener capture){

        _CountDownText = (TextView) root.findViewById(R.id.photo_text_self_timer_countdown);
        _CountDownTip = root.findViewById(R.id.photo_tip_self_timer_countdown);
        _CountDownTip.findViewById(R.id.photo_ic_self_timer_countdown).setActivated(true);
        _Animator = AnimatorInflater.loadAnimator(root.getContext(), R.animator.qupai_self_timer_countdown);
        _Animator.setTarget(_CountDownText);

        mHandler = new Handler(CALLBACK);
        mCaptureListener = capture;
        mPrefs = new RecorderPrefs(fragment.getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE));
    }


    @Override
    public void onTimerStart() {
        mPrefs.increaseSelfTimerUseCount();
        _CountDownTip.setVisibility(View.VISIBLE);
        // The cancel hint is shown only when the prefs say so.
        if(mPrefs.hasSelfTimerCancelTip()) _CountDownTip.findViewById(R.id.photo_tip_self_timer_countdown_cancel).setVisibility(View.VISIBLE);
        Message msg = mHandler.obtainMessage(WHAT_COUNTDOWN_START, this);
        // While this first delay is pending, _Player is still null, so a stop in this window takes
        // the branch that only hides the tip.
        mHandler.sendMessageDelayed(msg, mPrefs.getSelfTimerInitialDelay());
    }

    @Override
    public void onTimerStop() {

        // _Player is non-null only after startCountDown and before the count hits zero, so it
        // picks which views need hiding.
        if( _Player!=null){
            _Player.release();
            _Player = null;
            _Animator.cancel();
            _CountDownText.setVisibility(View.GONE);
        }else{
            _CountDownTip.setVisibility(View.GONE);
            _CountDownTip.findViewById(R.id.photo_tip_self_timer_countdown_cancel).setVisibility(View.GONE);
        }

        // Removing both codes means no start or tick still queued can fire after a stop.
        mHandler.removeMessages(WHAT_COUNTDOWN_START);
        mHandler.removeMessages(WHAT_COUNTDOWN_ONGOING);
    }

    private Handler.Callback CALLBACK = new Handler.Callback(){

        @Override
        public boolean handleMessage(Message message) {
            // obj is the listener instance passed to obtainMessage by the posting methods.
            final PhotoCountDownTipsListener countdown = (PhotoCountDownTipsListener) message.obj;

            switch (message.what){
                case WHAT_COUNTDOWN_START:
                    countdown.startCountDown();
                    break;
                case WHAT_COUNTDOWN_ONGOING:
                    countdown.countDown();
                    break;
            }

            // Returning true marks every message handled, so the Handler's own handleMessage is
            // skipped.
            return true;
        }
    };

    public void startCountDown() {

        _CountDownTip.setVisibility(View.GONE);
        _CountDownTip.findViewById(R.id.photo_tip_self_timer_countdown_cancel).setVisibility(View.GONE);

        _Player = MediaPlayer.create(_CountDownText.getContext(), R.raw.qupai_stop_timer_countdown);
        _Player.start();

        _Animator.start();
        _CountDownText.setVisibility(View.VISIBLE);
        // The delay is in milliseconds, so 3000 gives a count of 3.
        mDelaySeconds = mPrefs.getSelfTimerDelay() / 1000;
        _CountDownText.setText(Integer.toString(mDelaySeconds));
        Message msg = mHandler.obtainMessage(WHAT_COUNTDOWN_ONGOING, this);

        mHandler.sendMessageDelayed(msg, mPrefs.getSelfTimerInterval());
    }

    public void countDown() {
        // Each tick subtracts the interval in seconds. With a delay of 3000 and an interval of
        // 1000, the count goes 3, 2, 1, 0, and capture fires on the third tick.
        mDelaySeconds -= mPrefs.getSelfTimerInterval() / 1000;

        if (mDelaySeconds == 0) {

            _Player.release();
            _Player = null;
            _Animator.cancel();
            _CountDownText.setVisibility(View.GONE);
            // Triggers the capture listener with a null view, as if the button were pressed.
            mCaptureListener.onClick(null);

        } else {

            // The animation is cancelled and restarted, so it replays for each new number.
            _Animator.cancel();
            _Animator.start();
            _CountDownText.setText(Integer.toString(mDelaySeconds));
            Message msg = mHandler.obtainMessage(WHAT_COUNTDOWN_ONGOING, this);

            mHandler.sendMessageDelayed(msg, mPrefs.getSelfTimerInterval());
        }
    }
}
