/*
 * Runs one recording screen. It owns a camera client and an audio capture, drives the injected
 * Recorder9, and records each take as a clip in ClipManager. The host must call onResume before
 * starting a recording, and onPause then onDestroy to tear down. A start needs an attached
 * Initiator that matches the one passed in. Recording stops only through detachInitiator, which is
 * called directly, on pause, or when the recorder reports its limit. Recorder feedback flows
 * through _FeedbackListener into ClipManager and the binding, and a finished take can advance to
 * the next step once the maximum duration is filled.
 */
package com.duanqu.qupai.recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.camera.MediaCodecRecorder;
import com.duanqu.qupai.camera.PreviewSource9;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.media.ACaptureDevice;
import com.duanqu.qupai.media.AudioCapture;
import com.duanqu.qupai.media.Recorder9;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.DisplayUtil;

public class RecorderSession
        implements CameraClient.OnErrorListener {

    private static final String TAG =   "RecorderViewMediator";
    private static final String KEY_BEAUTY_ON = "KEY_BEAUTY_ON";

    private static final String KEY_RELATED_BEAUTY_ON = "KEY_RELATED_BEAUTY_ON";

    /**
     * Preference key under which setBeautyProgress stores the beauty level.
     */
    private static final String ASPECT_RATIO   = "ASPECT_RATIO";

    /**
     * Notified by detachInitiator after recording has stopped and the initiator slot has been
     * cleared.
     */
    public interface Initiator {

        void onDetachInitiator(RecorderSession recorderSession);
    }

    /**
     * STARTED lasts from a successful requestRecorderStart until requestRecorderStop; only
     * setState changes it.
     */
    public enum State {
        IDLE,
        STARTED
    }

    private final RecorderSessionClient _Client;
    private final CameraClient _CameraConf = new CameraClient();
    private final AudioCapture _AudioSource = new AudioCapture();
    private final Recorder9 _Recorder;

    private final ClipManager       _ClipManager;
    private final UISettings _UISettings;
    private final int                               _VideoWidth;
    private final int                               _VideoHeight;
    private final int                               _IFrameInterval;

    private RecorderBinding _Binding;
    private Initiator                               _Initiator;
    private String                                  _Output;
    private final RotationObserver                  _RotationObserver;

    private boolean isBeautyOn;

    private boolean isRelatedBeautyOn;

    private boolean isBeautyViewOn;

    private boolean isFlashLightViewOn;

    private MediaCodecRecorder mMediaCodecRecorder;
    /**
     * The user flag defaults to true, but hardware support stays false until setMediaCodecSelected
     * runs, so the MediaCodec path is off unless that method is called.
     */
    private boolean mMediaCodecUserSelected = true;
    private boolean mMediaCodecHardwareSupported = false;


    private boolean _Active = false;
    private State _State = State.IDLE;

    private Clip _CurrentData;
    private SharedPreferences _Sharedprefer;

    /**
     * Hardware support is only ever switched on here, on API 18 and above, and never back off.
     * Calling this after onResume does not create or drop the encoder until the next resume.
     */
    public void setMediaCodecSelected(boolean selected) {
        mMediaCodecUserSelected = selected;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            mMediaCodecHardwareSupported = true;
        // Camera mode 6 is chosen whenever the MediaCodec path will not be used.
        if(!mMediaCodecHardwareSupported || !mMediaCodecUserSelected)
            _CameraConf.setMode(6);
    }

    public int getVideoWidth() {
        return _VideoWidth;
    }

    public int getVideoHeight() {
        return _VideoHeight;
    }

    /**
     * Audio device state changes are received but ignored.
     */
    private final ACaptureDevice.Callback           _AudioCallback = new ACaptureDevice.Callback() {
        @Override
        public void onCallback(ACaptureDevice source, int state) {
        }
    };

    private Recorder9.OnFeedbackListener _FeedbackListener
            = new Recorder9.OnFeedbackListener() {
        @Override
        public void onLimitReached(Recorder9 rec, long max) {
            // Hitting the recorder's limit detaches the current initiator, which stops the
            // recording and saves the clip.
            detachInitiator(_Initiator);
        }

        @Override
        public void onProgress(Recorder9 rec, long durationUs) {
            _ClipManager.onRecordProgress(durationUs);
        }

        @Override
        public void OnCompletion(Recorder9 r) {
            if (_Binding != null) {
                _Binding.onCompletion(r);
            }

            // A finished take moves on only when the clips fill the maximum duration;
            // requestNextStep still checks the minimum duration, the lock and whether publishing
            // is complete.
            if (_ClipManager.getDuration() >= _ClipManager.getMaxDuration()) {
                requestNextStep();
            }
        }

        @Override
        public void OnRecorderTaskCompletion(Recorder9 rec, RecorderTask data) {

            // Scans clips from newest to oldest and marks only the first whose source path equals
            // the task's file. If none matches, nothing changes. The binding is told IDLE, but
            // _State is left unchanged.
            String videoFile = data.getVideoFile();
            for (int i = _ClipManager.getClipCount()-1; i >= 0; i--) {
                if (_ClipManager.getClip(i).src.equals(videoFile)) {
                    _ClipManager.getClip(i).setState(Clip.State.COMPLETED);
                    if (_Binding != null) {
                        _Binding.onStateChange(State.IDLE);
                    }
                    break;
                }
            }
        }

        @Override
        public void onError(Recorder9 Recorder9, Throwable cause) {
            // Every recorder error is reported to the client as a no-memory condition.
            _Client.onRecorderNoMemory();
        }
    };

    public RecorderSession(RecorderSessionClient client, UISettings ui_settings,
                           ProjectOptions proj_options, Recorder9 recorder, ClipManager cm, SharedPreferences sharedPre){

        _Client = client;
        _Recorder = recorder;
        _ClipManager = cm;
        _UISettings = ui_settings;

        // Camera facing and beauty-on are read from the create info only once, at construction.
        VideoSessionCreateInfo info = _Client.getCreateInfo();

        _VideoWidth = proj_options.videoWidth;
        _VideoHeight = proj_options.videoHeight;

        _IFrameInterval = proj_options.iFrameInterval;

        _RotationObserver = new RotationObserver(client.getContext());

        _CameraConf.setOnErrorListener(this);
        _CameraConf.setDisplayRotation(DisplayUtil.getDisplayRotation(client.getContext()));

        // Registering the listener here means limit, progress and completion events reach this
        // session for every recording it starts.
        _Recorder.setFeedbackListener(_FeedbackListener);
        _CameraConf.setContentSize(_VideoWidth, _VideoHeight);
        _AudioSource.setCallback(_AudioCallback);
        _Sharedprefer=sharedPre;
        // The starting camera facing and beauty state come from the create info; the beauty and
        // flash view flags come from the UI settings.
        setCameraFacing(info.getCameraFacing());
        setBeautyOn(info.getBeautySkinOn());
        setIsBeautyViewOn(_UISettings.hasSkinBeautifer());
        setIsFlashLightViewOn(_UISettings.hasFlashLight());
    }

    public void setCameraFacing(int facing){
        _CameraConf.setCameraFacing(facing);
    }

    public VideoSessionCreateInfo getCreateInfo() {
        return _Client.getCreateInfo();
    }

    public RecorderSessionClient getClient() {
        return _Client;
    }

    public Recorder9 getRecorder() {
        return _Recorder;
    }

    /**
     * The same binding is registered as the clip, clip-list and camera callback, replacing any
     * previous one.
     */
    public void setBinding(RecorderBinding binding) {
        _Binding = binding;
        _ClipManager.setOnClipChangeListener(binding);
        _ClipManager.setOnClipListChangeListener(binding);
        _CameraConf.setCallback(binding);
    }

    /**
     * commit() writes synchronously, so the value is on disk before this returns.
     */
    public void setBeautyProgress(int aspectRatio){
        _Sharedprefer.edit().putInt(ASPECT_RATIO, aspectRatio).commit();
    }

    public int getBeautyProgress() {
        // Falls back to the create info's beauty progress until a value has been stored.
        return _Sharedprefer.getInt(ASPECT_RATIO, _Client.getCreateInfo().getBeautyProgress());
    }

    public boolean getBeautyTipsOpen(){
        return _Sharedprefer.getBoolean("BEAUTYTIPSOPEN",true);
    }

    public void setBeautyTipsOpen(boolean flag){
        _Sharedprefer.edit().putBoolean("BEAUTYTIPSOPEN", flag).commit();
    }
    public boolean getBeautyTipsClose(){
        return _Sharedprefer.getBoolean("BEAUTYTIPSCLOSE",false);
    }

    public void setBeautytipsclose(boolean flag){
        _Sharedprefer.edit().putBoolean("BEAUTYTIPSCLOSE", flag).commit();
    }

    public void setBeautyOn(boolean isBeautyOn) {
        this.isBeautyOn = isBeautyOn;
    }

    public boolean getBeautyOn() {
        return isBeautyOn;
    }

    public boolean isBeautyViewOn() {
        return isBeautyViewOn;
    }

    public void setIsBeautyViewOn(boolean isBeautyViewOn) {
        this.isBeautyViewOn = isBeautyViewOn;
    }

    public boolean isFlashLightViewOn() {
        return isFlashLightViewOn;
    }

    public void setIsFlashLightViewOn(boolean isFlashLightViewOn) {
        this.isFlashLightViewOn = isFlashLightViewOn;
    }


    public void setRelatedBeautyOn(boolean isRelatedBeautyOn) {
        this.isRelatedBeautyOn = isRelatedBeautyOn;
    }

    public boolean getRelatedBeautyOn() {
        return isRelatedBeautyOn;
    }

    public void onResume() {
        // Start requests are accepted only while this flag is true.
        _Active = true;

        // A new encoder is built on each resume when both MediaCodec flags are true, and it is
        // released in onPause.
        if(mMediaCodecUserSelected && mMediaCodecHardwareSupported) {
            mMediaCodecRecorder = new MediaCodecRecorder();
            mMediaCodecRecorder.init(_VideoWidth, _VideoHeight,
                    3,
                    1500000, _IFrameInterval);
            mMediaCodecRecorder.setInput(_CameraConf);
        }

        _CameraConf.startPreview();

        _AudioSource.create();

        _RotationObserver.start();

        // The rotation is set once here because the observer reports only later changes.
        _Recorder.setVideoRotation(_RotationObserver.getRotation());
        // In editor mode the session tries to move to the next step right away; this succeeds only
        // if the existing clips reach the minimum duration.
        if (_ClipManager.isEditorMode()) {
            requestNextStep();
        }
    }

    public void onPause() {

        // Cleared first so that no new recording can start during teardown.
        _Active = false;
        _RotationObserver.stop();

        // Stops any running recording and saves its clip while the camera and audio are still
        // available.
        detachCurrentInitator();

        if(mMediaCodecRecorder != null){
            mMediaCodecRecorder.removeInput(_CameraConf);
            mMediaCodecRecorder.release();
        }

        _CameraConf.stopPreview();

        _AudioSource.destroy();

        _Recorder.join();
    }

    public void onDestroy() {

       _CameraConf.onDestroy();
       _AudioSource.release();
       _Recorder.onDestroy();
    }

    public boolean isDurationLimitReached() {

        // Zero or negative remaining time counts as full.
        return _ClipManager.getRemainingDuration() <= 0;
    }

    public Initiator getInitiator() {
        return _Initiator;
    }

    public boolean hasInitiator() {

        return getInitiator() != null;
    }

    /**
     * Refused while recording. Otherwise any current initiator is replaced without being notified.
     */
    public boolean attachInitiator(Initiator initiator) {

        if (isRecording()) {
            Log.e(TAG, "Cannot attach initiator when recording");
            return false;
        } else {

            _Initiator = initiator;

            if (_Binding != null) {
                _Binding.onInitiatorChange(initiator);
            }

            return true;
        }
    }

    public void detachInitiator(Initiator initiator) {
        // Only the current initiator can detach. A mismatch does nothing, so a stale initiator
        // cannot stop another one's recording.
        if (initiator == getInitiator()) {
            requestRecorderStop(initiator);
            _Initiator = null;
            if (initiator != null) {
                initiator.onDetachInitiator(this);
            }
            if (_Binding != null) {
                // The binding is passed the initiator that was just detached, not the new null
                // value.
                _Binding.onInitiatorChange(initiator);
            }
        }
    }

    public boolean isRecording() {

        return _State == State.STARTED;
    }

    public String getOutput() {

        return _Output;
    }

    public void setState(State state) {

        _State = state;
        if (_Binding != null) {
            _Binding.onStateChange(state);
        }
    }

    public State getState() {

        return _State;
    }

    /**
     * Passes null, so it succeeds only when no initiator is attached.
     */
    public void requestRecorderStart() {

        requestRecorderStart(null);
    }

    public boolean requestRecorderStart(Initiator initiator) {

        Log.i("Recorder9", "requestRecorderStart");

        // Precondition: the session must be idle.
        Assert.assertEquals(State.IDLE, _State);

        _ClipManager.setLastClipSelected(false);

            // The checks run in order: the session is active, ClipManager is ready, and the
            // initiator matches. Any failure returns false, and only an unready ClipManager is
            // reported to the client.
            if (!_Active) {
                Log.e(TAG, "ignore start request before activity resume");
            } else if (!_ClipManager.isReady()) {
                _Client.onFileCreationFailure();
            } else if (getInitiator() != initiator) {
                Log.e(TAG, "Ignoring start request because of mismatched initiator");
            } else {

                // The MediaCodec path uses the encoder created in onResume. Otherwise the camera's
                // preview source must exist and be ready.
                _Recorder.enableMediaCodec(mMediaCodecHardwareSupported && mMediaCodecUserSelected);
                if(mMediaCodecHardwareSupported && mMediaCodecUserSelected){
                    _Recorder.setRecorder(mMediaCodecRecorder);
                }else {
                    PreviewSource9 video_source = _CameraConf.getSource();
                    if (video_source == null || !video_source.isReady()) {
                        Log.w(TAG, "ignore start request because camera is not ready");
                        return false;
                    }
                    _Recorder.setVideoSource(video_source);
                }

                // When no time is left the attempt is only logged with a stack trace and returns
                // false; the sources set above stay on the recorder.
                if(isDurationLimitReached()){
                    Log.i(TAG,"duration limit has been reached",new Exception());
                }else {
                    String output = _ClipManager.newFilename(".mov");

                    if (output == null) {
                        _Client.onFileCreationFailure();
                    } else {
                        _Output = output;

                        _Recorder.setOutputPath(output, "mov");
                        _Recorder.setAudioSource(_AudioSource);
                        Log.i(TAG,"RRR RemainDuration: "+_ClipManager.getRemainingDuration());
                        // The recorder's limit is the time left in the project. For example, with
                        // 6 of an allowed 8 already recorded, the limit is 2, and reaching it
                        // triggers onLimitReached.
                        _Recorder.setDurationLimit(_ClipManager.getRemainingDuration());

                        // A null clip means the recorder could not start, and the client is told.
                        _CurrentData = _Recorder.startRecord();

                        if (_CurrentData == null) {
                            _Client.onRecorderStartFailure();
                        } else {
                            _ClipManager.onRecordStart(_CurrentData);
                            setState(State.STARTED);
                            Log.w("Recorder9", "requestRecorderStart OK");
                            return true;
                        }
                    }
                }
            }
        return false;
    }

    public void detachCurrentInitator() {
        detachInitiator(getInitiator());
    }

    /**
     * Reached only through detachInitiator, so stopping and detaching always happen together.
     */
    private void requestRecorderStop(Initiator initiator) {

        Log.i("Recorder9", "requestRecorderStop");

        if (getInitiator() != initiator) {
            Log.e(TAG, "Ignoring stop request because of mismatched initiator");
        } else if (_State == State.STARTED) {

            _Recorder.stopRecord();

            // The clip's duration is taken from the recorder after it stops. Then the video,
            // encoder and audio sources are cleared so the next start sets them again.
            _CurrentData.setDurationMilli(_Recorder.getClipDuration());

            _ClipManager.onRecordStop(_CurrentData);
            setState(State.IDLE);
            _CurrentData = null;
            _Recorder.setVideoSource(null);
            _Recorder.setRecorder(null);
            _Recorder.setAudioSource(null);

            Log.w("Recorder9", "requestRecorderStop OK");
        }
    }

    public ClipManager getClipManager() {
        return _ClipManager;
    }

    public CameraClient getCamera() {
        return _CameraConf;
    }

    @Override
    public void onError(CameraClient cameraConf, int error) {
        _Client.onCameraError(error);
    }

    public void removeLastClip() {

        // When the last clip is removed, the project is also unloaded.
        _ClipManager.removeLastClip(null);

        if (_ClipManager.isEmpty()) {
            _ClipManager.unloadProject();
        }
    }

    public boolean isLocked() {

        // The session counts as locked as soon as an initiator is attached, even before recording
        // starts.
        return hasInitiator() || isRecording();
    }

    public void save() {
        _ClipManager.closeProject();
    }

    public boolean isPublishCompleted(){

        return _Recorder.isPublishCompleted();
    }

    public boolean isSavable() {
        // Saving needs at least one clip, no initiator or recording, and the recorder reporting
        // that publishing is complete.
        return !_ClipManager.isEmpty() && !isLocked() &&isPublishCompleted();
    }

    public boolean requestNextStep() {
        // Advances only when the minimum duration is reached, the session is not locked and
        // publishing is complete. The project is saved before the client is told to move on.
        if (_ClipManager.isMinDurationReached()
                && !isLocked() && isPublishCompleted()) {

            _ClipManager.saveProject();

            _Client.nextStep();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the two beauty flags are restored; camera facing and the view flags keep their
     * constructor values.
     */
    public void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            this.isBeautyOn = state.getBoolean(KEY_BEAUTY_ON, false);
            this.isRelatedBeautyOn = state.getBoolean(KEY_RELATED_BEAUTY_ON, false);
        }

    }

    public void onSaveInstanceState(Bundle state) {

        state.putBoolean(KEY_BEAUTY_ON, this.isBeautyOn);
        state.putBoolean(KEY_RELATED_BEAUTY_ON, this.isRelatedBeautyOn);


    }

    /**
     * Forwards each display rotation change to the recorder while it runs between onResume and
     * onPause.
     */
    private class RotationObserver
            extends DisplayRotationObserver {

        public RotationObserver(Context context) {
            super(context);
        }

        @Override
        protected void onRotationChange(int rotation) {
            _Recorder.setVideoRotation(rotation);
        }
    }
}
