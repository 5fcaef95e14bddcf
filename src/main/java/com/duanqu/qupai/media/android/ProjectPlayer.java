/*
 * Plays a project by driving a Stage's clock from the wall clock and keeping an AudioRenderer in
 * step. seek stores the current time, silences audio and asks the stage to lay out that time.
 * While started, each layout-ready callback anchors the audio start on its first call, enables
 * audio if there is any, and onUpdate asks for the next layout, so playback runs as a chain of
 * layout callbacks. stop cancels the pending layout to break that chain. A SurfaceHolder is sized
 * to the scene and bound to the SurfaceHolderLink output.
 */
package com.duanqu.qupai.media.android;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import com.duanqu.qupai.media.TimeUnitUtil;
import com.duanqu.qupai.orch.android.AudioRenderer;
import com.duanqu.qupai.stage.android.Stage;
import com.duanqu.qupai.stage.android.StageHost;
import com.duanqu.qupai.stage.android.SurfaceHolderLink;

public class ProjectPlayer implements Stage.OnSceneChangeListener {
    public static interface OnProgressCallback {
        void onProgress(ProjectPlayer player, long nano_time);
    }

    private final SurfaceHolderLink _Output;
    private final Stage _Stage;
    private final AudioRenderer _Audio = new AudioRenderer();
    private boolean _HasAudio = false;
    private long _CurrentTime;
    private long _AudioStartTime;
    private boolean _AudioActive = false;
    private boolean _Started = false;
    private OnProgressCallback _Callback;
    private SurfaceHolder _SurfaceHolder;

    private final Stage.OnLayoutReadyCallback _OnLayoutReadyCallback = new Stage.OnLayoutReadyCallback() {
        @Override
        public void onLayoutReady(Stage stage) {
            if(!_AudioActive) {
                _AudioActive = true;
                // The anchor makes now minus anchor equal _CurrentTime. After a seek to 2 s, the
                // anchor is now - 2e9, so onUpdate yields 2 s plus the time elapsed since the
                // first layout.
                _AudioStartTime = System.nanoTime() - _CurrentTime;
                if (_HasAudio) {
                    _Audio.setActive(true);
                }
            }
            onUpdate();
        }
    };
    private boolean _Repeat = true;

    public ProjectPlayer(StageHost host) {
        _Stage = new Stage(host);
        _Stage.setOnSceneChangeListener(this);
        _Output = new SurfaceHolderLink(_Stage.getComplexOutput());
    }

    public void setOnProgressCallback(OnProgressCallback callback) {
        _Callback = callback;
    }

    public float getDuration() {
        return TimeUnitUtil.nanosToSeconds(_Stage.getDurationNano());
    }

    public void setContent(String video_content, String audio_content, String base_url) {
        _Stage.setContent(video_content, base_url);
        // With null audio, _HasAudio stays false, so the layout callback never activates the
        // renderer, though seeks still set its time.
        if (audio_content != null) {
            _HasAudio = true;
            _Audio.setContent(audio_content);
        } else {
            _HasAudio = false;
        }
    }

    public void setSource(String video , String audio) {         
		_Stage.setSource(video);
		if (audio != null) {
			_HasAudio = true;
			_Audio.setSource(audio);
		} else {
			_HasAudio = false;
		}
	}
    
    public void realize() {
        _Stage.realize();
        _Output.start();
    }

    public void setRepeat(boolean value) {
        _Repeat = value;
    }

    public void start() {
        // _Started must be set before the seek so that seek passes the layout callback and the
        // chain begins from _CurrentTime.
        _Started = true;
        seekNano(_CurrentTime);
    }

    public void seekNano(long time_nano) {
        seek(TimeUnitUtil.nanosToSeconds(time_nano));
    }

    public void seek(float time) {
        _CurrentTime = TimeUnitUtil.secondsToNanos(time);
        _Audio.setActive(false);
        _AudioActive = false;
        // When stopped, no callback is passed, so one frame is laid out as a preview and no
        // playback chain starts.
        _Stage.setTimeNano(_CurrentTime, _Started ? _OnLayoutReadyCallback : null);
        _Audio.setTime(time);

        if(_Callback != null) {
            _Callback.onProgress(this, _CurrentTime);
        }
    }

    public void stop() {
        _Stage.cancelLayout();
        _Audio.setActive(false);
        _AudioActive = false;
        _Started = false;
    }

    private void onUpdate() {
        // Also stored in _CurrentTime, so a later start resumes from this point.
        long current_time = _CurrentTime = System.nanoTime() - _AudioStartTime;

        // With repeat on, reaching the duration seeks to 0, and the next layout-ready re-anchors
        // the audio. With repeat off, the time clamps at the duration and, while started, the last
        // frame keeps being requested.
        if(_Repeat && current_time >= _Stage.getDurationNano()) {
            seek(0.0f);
        } else {
            current_time = Math.min(current_time, _Stage.getDurationNano());
            _Stage.setTimeNano(current_time, _Started ? _OnLayoutReadyCallback : null);
            if(_Callback != null) {
                _Callback.onProgress(this, current_time);
            }
        }
    }

    public void unrealize() {
        _Output.stop();
        _Stage.unrealize();
    }

    public void dispose() {
        _Stage.dispose();
        _Audio.dispose();
    }

    public void setWeight(float weight) {
        _Audio.setWeight(weight);
    }

    public SurfaceHolder.Callback getSurface() { return _Output; }

    public void setSurface(SurfaceHolder holder) {
        // The old holder is detached and its surface reported destroyed to the output before the
        // new one is bound.
        if (_SurfaceHolder != null) {
            _SurfaceHolder.removeCallback(_Output);
            _Output.surfaceDestroyed(_SurfaceHolder);
        }

        _SurfaceHolder = holder;

        if (_SurfaceHolder != null) {
            _SurfaceHolder.setFixedSize(_Stage.getSceneWidth(), _Stage.getSceneHeight());
            _SurfaceHolder.setFormat(PixelFormat.OPAQUE);
            _SurfaceHolder.addCallback(_Output);
        }
    }

    @Override
    public void onSceneChange(Stage stage, int width, int height) {
        if (_SurfaceHolder != null) {
            _SurfaceHolder.setFixedSize(width, height);
            _SurfaceHolder.setFormat(PixelFormat.OPAQUE);
        }
    }
}
