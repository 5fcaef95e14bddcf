/*
 * Drives the recording screen's buttons and the recorder through a state machine: IDLE, then
 * STARTED on a successful start, then STOPPING on a stop request, and back to IDLE when the
 * recorder reports the stop. Touching the capture button requests a start, and releasing it
 * requests a stop. Reaching the duration limit or pausing the screen also requests a stop. Each
 * state or recordable change notifies observers, including the RecordButtonBinding on the capture
 * button. onStart must come before anything that reads _ClipManager; onRecordChange then refreshes
 * the buttons from it.
 */
package com.duanqu.qupai.recorder;

import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.R;
import com.duanqu.qupai.camera.RecordListener;
import com.duanqu.qupai.media.Recorder9;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.tutorial.RecordTutorial;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.Observable;

public class RecorderViewMediator
    extends Observable
    implements RecordListener {

    private static final String TAG = "RecorderViewMediator";

    private ClipManager _ClipManager;
    /**
     * True only between onResume and onPause; start requests outside that window are ignored.
     */
    private boolean _Active = false;

    /**
     * STOPPING lasts from the stop request until the recorder's onRecordStop callback.
     */
    private enum State {
        IDLE, STARTED, STOPPING
    }

    private final Recorder9 _Recorder;

    private RecordTutorial _RecordTutorial;

    private final View _Root;
    private final CheckBox _DeleteButton;
    private final ImageView _GalleryButton;
    private final ImageView _SaveDraft;
    private final View _SwitchCameraButton;
    private final View _CaptureButton;

    /**
     * The checkbox's checked state marks the last clip as selected, ready for deletion.
     */
    private final CompoundButton.OnCheckedChangeListener _Delete_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            _ClipManager.setLastClipSelected(isChecked);
        }
    };

    private final View.OnTouchListener _Capture_OnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes ACTION_DOWN, which is needed to receive the later UP or
            // CANCEL that stops recording.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    requestRecorderStart();
                    sendEvent(3); // tutorial: start record requested
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    requestRecorderStop();
                    break;
            }
            return true;
        }
    };

    private State _State = State.IDLE;
    /**
     * Tracks whether any duration remains; it is cleared when the limit is reached and recomputed
     * in onRecordChange.
     */
    private boolean _Recordable;

    private final Recorder9.OnLimitReachedListener _OnLimitReachedListener = new Recorder9.OnLimitReachedListener() {
        @Override
        public void onLimitReached(Recorder9 rec, long timestamp) {
            // The stop comes before the recordable flag is cleared, so observers see the stop
            // request and then the disabled state.
            requestRecorderStop();
            setRecordable(false);
        }
    };

    private final View.OnClickListener _Save_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _ClipManager.saveProject(false, UIMode.RECORDER);
            _ClipManager.unloadProject();
            sendEvent(1); // tutorial: project saved
        }
    };

    /**
     * Deletion takes two taps, because CompoundButton toggles before this listener runs. The first
     * tap checks the box, selects the last clip and sends tutorial event 2. The second tap
     * unchecks it, and the last clip is removed.
     */
    private final View.OnClickListener _Delete_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!_DeleteButton.isChecked()) {
                _DeleteButton.setChecked(false);
                _ClipManager.removeLastClip(null);
                // Removing the final clip also unloads the now-empty project.
                if (_ClipManager.isEmpty())
                    _ClipManager.unloadProject();
            } else {
                _DeleteButton.setChecked(true);
                sendEvent(2); // tutorial: delete last clip
            }
        }
    };

    /*
     * @param root layout root
     */
    public RecorderViewMediator(View root, Recorder9 recorder) {
        _Root = root;
        _Recorder = recorder;
        // The limit listener is attached before any recording can start. _ClipManager stays null
        // until onStart.
        _Recorder.setOnLimitReachedListener(_OnLimitReachedListener);

        _GalleryButton = (ImageView)root.findViewById(R.id.btn_gallery);
        _SaveDraft = (ImageView)root.findViewById(R.id.btn_save);
        _CaptureButton = root.findViewById(R.id.btn_capture);
        _DeleteButton = (CheckBox)root.findViewById(R.id.btn_delete_last_clip);
        _DeleteButton.setOnCheckedChangeListener(_Delete_OnCheckedChangeListener);
        _DeleteButton.setOnClickListener(_Delete_OnClickListener);
        _SwitchCameraButton = root.findViewById(R.id.btn_switch_camera);

        _CaptureButton.setOnTouchListener(_Capture_OnTouchListener);

        _SaveDraft.setOnClickListener(_Save_OnClickListener);

        // The capture button is observed so it reflects state and recordable changes.
        this.bindRecordButton(_CaptureButton);
    }

    public void bindRecordButton(View view){
        addObserver(new RecordButtonBinding(view));
    }

    public void setTutorial(RecordTutorial record) {
        _RecordTutorial = record;
    }

    public void onStart(ClipManager cm) {
        _ClipManager = cm;

        onRecordChange();
    }

    /**
     * Buttons are refreshed before starts are allowed.
     */
    public void onResume() {
        onRecordChange();
        _Active = true;
    }

    public void onPause() {
        // Cleared before stopping, so a start request arriving during the pause is rejected. When
        // nothing is recording, the stop request only logs.
        _Active = false;
        requestRecorderStop();
    }

    public void onStop() {

    }

    private void updateGalleryButton() {
        // The gallery button is shown only while the session has no clips.
        int visibility = _ClipManager.isEmpty()? View.VISIBLE : View.GONE;

        int old_visibility = _GalleryButton.getVisibility();
        _GalleryButton.setVisibility(visibility);

        // Tutorial events fire only when visibility actually changes. Here _RecordTutorial is used
        // directly, not through sendEvent, so a tutorial must be set before such a change.
        if (old_visibility != visibility) {
            if (visibility == View.GONE) {
                _RecordTutorial.sendEvent(7); // tutorial: hide
            } else {
                _RecordTutorial.sendEvent(6); // tutorial: show
            }
        }
    }

    private void updateDeleteButton() {
        // An empty session disables, unchecks and hides the delete button, so no stale selection
        // stays behind.
        boolean session_empty = _ClipManager.isEmpty();

        _DeleteButton.setEnabled(!session_empty);
        if (session_empty) {
            _DeleteButton.setChecked(false);
        }

        _DeleteButton.setVisibility(session_empty? View.GONE: View.VISIBLE);
    }

    private void updateSaveDraftButton() {
        _SaveDraft.setEnabled(!_ClipManager.isEmpty());
    }

    public void onRecordChange() {

        updateSaveDraftButton();

        updateGalleryButton();

        updateDeleteButton();

        setRecordable(_ClipManager.getRemainingDuration() > 0);
    }

    @Override
    public void onRecordStart(long startTime, Clip videoBean) {
        // Clip deletion is blocked while a recording runs.
        _DeleteButton.setChecked(false);
        _DeleteButton.setEnabled(false);
    }

    @Override
    public void onRecordStop(long partTimes, Clip videoBean) {

        // A stop is expected only after requestRecorderStop has set STOPPING.
        Assert.assertEquals(State.STOPPING, _State);

        setState(State.IDLE);

        _SwitchCameraButton.setEnabled(true);

        // Posted so it runs after this callback returns and the state is IDLE. If the user still
        // holds the capture button, a new clip is requested, subject to every check in
        // requestRecorderStart.
        _Root.post(new Runnable() {
            @Override
            public void run() {
                if(_CaptureButton.isPressed()){
                    requestRecorderStart();
                }
            }
        });

        // A zero-length clip is removed with a "too short" toast; only a real clip re-enables
        // deletion.
        if (videoBean.videoTimes == 0) {
            Toast.makeText(_Root.getContext(), R.string.record_time_too_short, Toast.LENGTH_SHORT).show();
            _ClipManager.removeLastClip(videoBean);
        }else{
            _DeleteButton.setEnabled(true);
        }
    }


    public void setGalleryButtonListener(View.OnClickListener listener) {
        _GalleryButton.setOnClickListener(listener);
    }

    public boolean isRecording() {
        // STOPPING counts as recording, because the recorder has not yet confirmed the stop.
        return _State != State.IDLE;
    }

    private void setState(State state) {
        _State = state;
        notifyObservers(this);
    }

    public boolean isRecordable() { return _Recordable; }

    private void setRecordable(boolean value) {
        _Recordable = value;
        notifyObservers(this);
    }

    /**
     * The checks run in this order, and each one returns with the state left IDLE: screen active,
     * clip manager ready, state IDLE, camera ready, duration remaining, output path available,
     * external storage mounted.
     */
    public void requestRecorderStart() {
        if (!_Active) {
            Log.e(TAG, "ingore start request before activity resume");
            return;
        }

        if (!_ClipManager.isReady()) return;

        if (_State != State.IDLE) {
            Log.e(TAG, "ignore start request in " + _State);
            return;
        }

        if (!_Recorder.isCameraReady()) {
            Log.w(TAG, "ignore start request because camera is not ready");
            return;
        }

        if (_ClipManager.getRemainingDuration() <= 0) {
            // The Exception is logged only to capture the calling stack.
            Log.i(TAG, "duration limit has been reached", new Exception());
            return;
        }

        // A null filename is reported as missing external storage, the same as an unmounted one.
        String output_path = _ClipManager.newFilename(".mov");

        if (output_path == null) {
            Toast.makeText(_Root.getContext(), R.string.no_sdcard_exit, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!FileUtil.checkExtenExternalStorageMounted()) {
            Toast.makeText(_Root.getContext(), R.string.no_sdcard_exit, Toast.LENGTH_SHORT).show();
            return;
        }

        // The limit is the remaining session duration, so the recorder fires onLimitReached once
        // this clip uses up what is left.
        _Recorder.setDurationLimit(_ClipManager.getRemainingDuration());
        _Recorder.setOutputPath(output_path);

        // A null result means the start failed; the state stays IDLE and the user sees a toast.
        if (_Recorder.startRecord() == null) {
            onRecorderStartFailure();
        } else {
            _SwitchCameraButton.setEnabled(false);
            setState(State.STARTED);
        }

    }

    public void requestRecorderStop() {
        // Only a STARTED recording can be stopped. Repeated UP, CANCEL, limit or pause requests
        // have no further effect.
        if (_State != State.STARTED) {
            Log.e(TAG, "recorder stop request in " + _State);
            return;
        }

        // STOPPING is set before stopRecord, so the assertion in onRecordStop holds even if the
        // recorder reports the stop during this call.
        setState(State.STOPPING);
        _Recorder.stopRecord();
    }

    private void onRecorderStartFailure() {
        Toast toast = Toast.makeText(_Root.getContext(), R.string.message_camera_acquisition_failure, Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        ((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);

        toast.show();
    }

    public View.OnTouchListener getCaptureOnTouchListener() {
        return _Capture_OnTouchListener;
    }

    /**
     * Tutorial events are skipped when no tutorial is set.
     */
    private void sendEvent(int event) {
        if(_RecordTutorial != null) _RecordTutorial.sendEvent(event);
    }


}
