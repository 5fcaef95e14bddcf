/*
 * Runs a dubbing pass: microphone capture feeds a recorder while the project player plays from the
 * current position, and each recording becomes a clip on a track that save() adds to the project.
 * The player's onProgress keeps _ProgressNano, where recording and playback start and where
 * onResume seeks back to. Amplitude reaches the binding through a Handler, and recorder completion
 * goes to the session client. setBinding must come before recording or amplitude, since _Binding
 * is used unchecked.
 */
package com.duanqu.qupai.editor.dubbing;

import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.media.ACaptureDevice;
import com.duanqu.qupai.media.AudioCapture;
import com.duanqu.qupai.media.Recorder9;
import com.duanqu.qupai.media.android.ProjectPlayer;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.recorder.RecorderTask;
import com.duanqu.qupai.stage.SceneFactory;

import java.io.File;

class DubbingSession implements ACaptureDevice.Callback, ProjectPlayer.OnProgressCallback {

    public interface OnProgressChangeListener {

        void onProgressChange(DubbingSession session, long time_nano);
    }

    /**
     * One callback serves every session, because the target session travels in msg.obj and the
     * static callback holds no session of its own.
     */
    private static final Handler.Callback CALLBACK = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            DubbingSession session = (DubbingSession) msg.obj;
            switch (msg.what) {
                case WHAT_AMPLITUDE_CHANGE:
                    session.dispatchAmplitudeChange(msg.arg1);
                    break;
            }
            return true;
        }
    };
    private static final int WHAT_AMPLITUDE_CHANGE = 1;

    private final Recorder9 _Recorder = new Recorder9();
    private final AudioCapture _AudioCapture = new AudioCapture();
    private final ProjectPlayerControl _Player;
    private final ProjectClient _Client;
    private final ProjectConnection _Connection;
    private final Handler _Handler;

    private final Track _Track;
    private Clip _CurrentClip;
    private DubbingSessionClient _SessionCient;

    /**
     * True from a startRecord that produced a clip until the next stopRecord. It makes repeat
     * calls to either method do nothing.
     */
    private boolean _Recording;

    public DubbingSession(DubbingSessionClient session_client,
                          ProjectClient client,
                          ProjectPlayerControl player) {
        _Player = player;
        _Player.setOnProgressCallback(this);
        _Player.getImpl().setRepeat(false);
        _SessionCient = session_client;
        // Registers back with the session client so that its callbacks can reach save, isDubbed
        // and isDurationLimitReached.
        _SessionCient.setSession(this);
        _Client = client;
        _Connection = client.getConnection();
        _AudioCapture.setCallback(this);

        _AudioCapture.setOnAmplitudeChangeListener(new AudioCapture.OnAmplitudeChangeListener() {
            @Override
            public void onAmplitudeChange(AudioCapture capture, int value) {
                // Posting the value with the session as obj hands it to CALLBACK on the Looper of
                // the thread that built the session.
                _Handler.obtainMessage(WHAT_AMPLITUDE_CHANGE, value, 0, DubbingSession.this).sendToTarget();
            }
        });

        _Recorder.setAudioSource(_AudioCapture);
        _Recorder.setFeedbackListener(_OnFeedbackListener);
        _Handler = new Handler(CALLBACK);
        _Track = new Track();
        _Track.setVolume(1);
        _Track.id = "dubbing";
    }
    public ProjectClient getProjectClient() {
        return _Client;
    }

    public DubbingSessionClient getClient() {
        return _SessionCient;
    }

    private DubbingBinding _Binding;

    public void setBinding(DubbingBinding binding) {
        _Binding = binding;
    }

    public void onStart() {
        _Client.onStart();
    }

    public void onResume() {
        // Reloads the scene into the player with no change bits, then seeks back to the last
        // reported position so that resuming keeps the playhead.
        _ProjectOnChangeListener.onChange(_Client, 0);
        // Capture is created here and destroyed in onPause, so the microphone is held only while
        // the screen is resumed.
        _AudioCapture.create();
        _Player.seekNano(_ProgressNano);
    }

    public void onPause() {
        _AudioCapture.destroy();
    }

    public void onDestroy() {
        _Client.onDestroy();
    }

    private OnProgressChangeListener _OnProgressChangeListener;
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        _OnProgressChangeListener = listener;
    }

    /**
     * Appends the dubbing track, with every clip recorded so far, to the project before saving.
     * The audio mix is cleared between the two steps.
     */
    public void save() {
        Project project = _Connection.getProject();
        project.addTrack(_Track);
        _Client.setAudioMix(null);

        _Connection.saveProject(UIMode.EDITOR);

    }

    public void startRecord() {
        if(!_Recording) {
            // If no output file can be made, nothing starts and _Recording stays false.
            final File new_file = _Connection.newFile(_Track, ".mov");
            if (null != new_file) {
                _Recorder.setOutputPath(new_file.getPath(), "mov");

                long duration_nano = _Connection.getProject().getDurationNano();
                // A recording may run only to the project's end. For example, a 10 s project at
                // progress 4 s gives a limit of 6,000,000,000 ns.
                _Recorder.setDurationLimitNano(duration_nano - _ProgressNano);
                _CurrentClip = _Recorder.startRecord();

                // Playback starts at the same position only once the recorder has returned a clip,
                // which keeps voice and picture aligned.
                if(null != _CurrentClip) {
                    _Recording = true;
                    _Player.startAtNano(_ProgressNano);
                    _Binding.onRecorderStart();
                }
            }
        }
    }

    public void stopRecord() {
        if(_Recording) {
            // The player stops before the recorder. The clip then takes the recorder's duration in
            // milliseconds and is appended to the track, which makes isDubbed true.
            _Player.stop();
            _Recorder.stopRecord();
            _Recording = false;
            _CurrentClip.setDurationMilli(_Recorder.getClipDuration());
            _Track.addClip(_CurrentClip);
            _CurrentClip = null;
            _Binding.onRecorderStop();
        }
    }

    private long _ProgressNano;

    @Override
    public void onProgress(ProjectPlayer stage, long time_stamp) {
        _ProgressNano = time_stamp;

        if(null != _OnProgressChangeListener) {
            _OnProgressChangeListener.onProgressChange(this, _ProgressNano);
        }
    }

    @Override
    public void onCallback(ACaptureDevice device, int what) {

    }

    public long getDurationNano() {
        return _Client.getProject().getDurationNano();
    }

    /**
     * Set only by the recorder's limit callback and never cleared here, so once reached it stays
     * true for this session.
     */
    private boolean _DurationLimitReached = false;
    public boolean isDurationLimitReached() {
        return _DurationLimitReached;
    }

    public boolean isDubbed() {
        return !_Track.isEmpty();
    }

    private void dispatchAmplitudeChange(int amplitude) {
        _Binding.onAmplitudeChange(amplitude);
    }

    /**
     * Only limit and completion events are acted on. Completion asks the session client, which
     * closes the screen only when the limit was reached.
     */
    private final Recorder9.OnFeedbackListener _OnFeedbackListener = new Recorder9.OnFeedbackListener() {

        @Override
        public void onLimitReached(Recorder9 rec, long duration_nano) {
            if(!_DurationLimitReached) {
                _DurationLimitReached = true;
            }
        }

        @Override
        public void onProgress(Recorder9 rec, long duration_nano) {

        }

        @Override
        public void OnCompletion(Recorder9 rec) {
            _SessionCient.onRecorderCompleted();
        }

        @Override
        public void OnRecorderTaskCompletion(Recorder9 rec, RecorderTask task) {

        }

        @Override
        public void onError(Recorder9 rec, Throwable reason) {

        }
    };

    private final ProjectClient.OnChangeListener _ProjectOnChangeListener = new ProjectClient.OnChangeListener() {

        @Override
        public void onChange(ProjectClient client, int bits) {
            // Without a project there is no scene to build, so the player keeps its current
            // content.
            if (!client.hasProject())
                return;

            SceneFactory.SceneOptions scene_opt = _Client.newSceneOptions();

            scene_opt.flags = 7;

            String video_content = _Client.getSceneJSON(scene_opt);
            _Player.setContent(video_content, null, _Client.getBaseURL());
        }
    };

}
