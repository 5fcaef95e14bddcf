/*
 * Connects the dubbing screen's views to a DubbingSession. Holding the capture button starts
 * recording and releasing it stops recording, while Next and Cancel move on or leave the screen.
 * The constructor hands itself to the session through setBinding, and the public on* methods are
 * the entry points through which recorder state reaches the level bar and the Next button. User
 * actions are reported to the Tracker.
 */
package com.duanqu.qupai.editor.dubbing;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.utils.MathUtil;
import com.google.auto.factory.AutoFactory;
import com.google.auto.factory.Provided;

@AutoFactory
class DubbingBinding {

    /**
     * These are fractions of the log-scaled amplitude that map to an empty bar and a full bar;
     * levels below 0.2 show nothing and levels above 0.9 show full.
     */
    private static final float   RANGE_FROM = 0.2f;
    private static final float   RANGE_TO   = 0.9f;

    private final DubbingSession          _Session;
    private final DubbingSessionClient    _Client;
    private final Activity                _Activity;
    private final Tracker                 _Tracker;

    private final ProgressBar _AmplitudeBar;
    private final View        _NextStepButton;

    DubbingBinding(View root, @Provided DubbingSession session, @Provided Activity activity, @Provided Tracker tracker) {
        _Session = session;
        _Client = session.getClient();
        _Activity = activity;
        _Tracker = tracker;
        session.setBinding(this);

        _AmplitudeBar = (ProgressBar)root.findViewById(R.id.amplitude_bar);

        (_NextStepButton = root.findViewById(R.id.btn_next)).setOnClickListener(new NextOnClick());
        root.findViewById(R.id.btn_dubbing_cancel).setOnClickListener(new BackOnClick());
        root.findViewById(R.id.btn_capture).setOnTouchListener(new CaptureOnTouch());

        // Initial state: the level bar is hidden and Next stays disabled until a recording starts.
        _AmplitudeBar.setVisibility(View.GONE);
        _NextStepButton.setEnabled(false);

    }

    public void onAmplitudeChange(final int amplitude) {
        // log-scaled amplitude, mapped from [RANGE_FROM, RANGE_TO] onto the bar
        float   v = (float)Math.log(amplitude) / (float)Math.log(Short.MAX_VALUE);

        // Example: amplitude 181 gives log(181)/log(32767) ≈ 0.5, then (0.5 - 0.2) / 0.7 ≈ 0.43,
        // so a bar with max 100 shows 43. Amplitude 32767 gives 1.0, which maps to about 1.14 and
        // is clamped to a full bar.
        v = MathUtil.clamp((v - RANGE_FROM) / (RANGE_TO - RANGE_FROM), 0, 1);

        final int   progress = Math.round(_AmplitudeBar.getMax() * v);

        _AmplitudeBar.setProgress(progress);
    }

    public void onRecorderStart() {
        _Tracker.sendEvent("voice_record");
        _AmplitudeBar.setVisibility(View.VISIBLE);
        // Next stays enabled after the recorder stops, so the user can continue once a recording
        // has started.
        _NextStepButton.setEnabled(true);
    }

    public void onRecorderStop() {
        _AmplitudeBar.setVisibility(View.GONE);
    }

    void requestNextStep() {
        _Tracker.sendEvent("voice_confirm");
        _Client.nextStep();
    }

    void requestStartRecord() {
        _Session.startRecord();
    }

    void requestStopRecord() {
        _Session.stopRecord();
    }

    void requestCancel() {
        _Tracker.sendEvent("voice_cancel");
        _Activity.onBackPressed();
    }

    private class NextOnClick implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            requestNextStep();
        }
    }

    private class BackOnClick implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            requestCancel();
        }
    }

    private class CaptureOnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                requestStartRecord();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                requestStopRecord();
                break;

            default:
                break;
            }

            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs after recording is started or stopped.
            return false;
        }
    }
}
