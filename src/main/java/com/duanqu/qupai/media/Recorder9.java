/*
 * Records one clip per startRecord into a new RecorderTask from a RecorderTaskManager. Video comes
 * either from a MediaCodecRecorder or from a PreviewSource9, chosen by enableMediaCodec, and audio
 * comes from an AudioCapture, which must be set. All sources share one microsecond start time. The
 * state moves from IDLE to STARTED and back, and each record call asserts the state it expects.
 * Progress and limit events are posted to a Handler and passed to the OnFeedbackListener, while
 * task completion and errors come from the manager.
 */
package com.duanqu.qupai.media;

import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.camera.MediaCodecRecorder;
import com.duanqu.qupai.camera.PreviewSource9;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.quirks.Quirk;
import com.duanqu.qupai.quirks.QuirksStorage;
import com.duanqu.qupai.recorder.AudioWriter;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.recorder.RecorderSession;
import com.duanqu.qupai.recorder.RecorderTask;
import com.duanqu.qupai.recorder.RecorderTaskManager;
import com.duanqu.qupai.recorder.VideoWriter;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.ProgressIndicator;

import java.util.concurrent.TimeUnit;

public class Recorder9{

    public static final String TAG = "Recorder9";

    /**
     * Message codes for _Handler; only the progress and duration-limit codes are handled by
     * _StateCallback.
     */
    private static final int WHAT_VIDEO_PROGRESS = 1;
    private static final int WHAT_RECORDER_DURATION_LIMIT = 2;
    private static final int WHAT_RECORDER_ERROR = 4;


    public static interface OnFeedbackListener {
        void onProgress(Recorder9 recorder, long duration);

        void onLimitReached(Recorder9 recorder, long duration);

        void onError(Recorder9 recorder, Throwable err);

        void OnCompletion(Recorder9 recorder);

        void OnRecorderTaskCompletion(Recorder9 recorder, RecorderTask task);
    }

    private OnFeedbackListener _FeedbackListener;

    public void setFeedbackListener(OnFeedbackListener listener) {
        _FeedbackListener = listener;
    }

    private PreviewSource9 _VideoSource;
    private AudioCapture _AudioSource;

    public void setVideoSource(PreviewSource9 source) {
        _VideoSource = source;
    }

    public void setAudioSource(AudioCapture source) {
        _AudioSource = source;
    }

    public Recorder9(){

        // Field initializers run before this body, so the manager already exists when its listener
        // is attached.
        _RecorderTaskManager.setOnCompletionListener(_RecorderTaskCompletionListener);
    }

    MediaCodecRecorder mRecorder  = null;
    private boolean    mIsMediaCodec = false;
    /**
     * When true, the clip's display matrix is rotated by _Rotation around the clip center.
     */
    private boolean    mNeedRotation = true;

    public void setRecorder(MediaCodecRecorder recorder) {
        mRecorder         = recorder;
    }

    public void enableMediaCodec(boolean enable) {
        mIsMediaCodec = enable;
    }

    public void enableRotation(boolean enable){
        mNeedRotation = enable;
    }

    private RecorderSession.State _State = RecorderSession.State.IDLE;

    public RecorderSession.State getState() {
        return _State;
    }

    private void setState(RecorderSession.State state) {
        _State = state;
    }

    public boolean isPublishCompleted() {

        return _RecorderTaskManager.isCompleted();
    }

    private int _Rotation = 0;

    public void setVideoRotation(int video_rotation) {
        _Rotation = video_rotation;
    }

    private long _ClipDuration;

    public long getClipDuration() {
        return _ClipDuration;
    }

    /**
     * Given to the video side; it only posts to _Handler, so feedback runs on the handler's
     * thread. The timestamp is narrowed to int for arg1, so only its low 32 bits survive.
     */
    private final ProgressIndicator.ProgressListener mRecordProgressListener = new ProgressIndicator.ProgressListener() {

        @Override
        public void onProgress(long time_stamp) {
            _Handler.obtainMessage(WHAT_VIDEO_PROGRESS, (int)time_stamp, 0).sendToTarget();
        }

        @Override
        public void onLimitReached() {
            _Handler.obtainMessage(WHAT_RECORDER_DURATION_LIMIT).sendToTarget();
        }

    };

    private RecorderTaskManager _RecorderTaskManager = new RecorderTaskManager();

    /**
     * Forwards manager events to _FeedbackListener. A task error is reported with a null
     * Throwable, and its error code is not passed on.
     */
    private RecorderTaskManager.OnCompletionListener _RecorderTaskCompletionListener = new RecorderTaskManager.OnCompletionListener() {
        @Override
        public void onCompletion(RecorderTaskManager manager) {

            _FeedbackListener.OnCompletion(Recorder9.this);
        }

        @Override
        public void onRecorderTaskError(RecorderTask recorder, int error) {

            _FeedbackListener.onError(Recorder9.this, null);
        }
        @Override
        public void onRecorderTaskCompletion(RecorderTask recorder_task) {
            _FeedbackListener.OnRecorderTaskCompletion(Recorder9.this, recorder_task);
        }
    };

    /**
     * Returns null without creating a task when isReady fails. Otherwise one task gets the output
     * path and format, the selected video path and the audio writer are attached, and the Clip
     * comes back with src and size filled in.
     */
    public Clip startRecord() {
        Assert.assertEquals(RecorderSession.State.IDLE, _State);

        if (!isReady()) {
            return null;
        }

        final RecorderTask task = _RecorderTaskManager.addRecorderTask();

        task.setOutPut(_OutputPath, mFormat);

        long start_time;

        final Clip data = new Clip();

        data.src = _OutputPath;

        // With mIsMediaCodec on but no mRecorder set, the clip is recorded with audio only.
        if (mIsMediaCodec) {
            if(mRecorder != null) {
                assembleMediaCodecRecorder(task, data);
            }
        }
        else {
            if (_VideoSource != null) {
                assemblePreviewRecorder(task, data);
            }
        }

        assembleAudioRecorder(task);

        // One start time in microseconds goes to every source so their timestamps share an origin.
        start_time = System.nanoTime() / 1000;

        if (mIsMediaCodec) {
            if(mRecorder != null) {
                PacketWriter video_writer = new PacketWriter(task);
                mRecorder.start(video_writer, start_time);
            }
        }
        else {
            if (_VideoSource != null) {
                _VideoSource.start(start_time);
            }
        }

        _AudioSource.setStartTime(start_time);
        _AudioSource.start();

        // The task starts only after all sources are running.
        task.start();

        setState(RecorderSession.State.STARTED);

        return data;
    }

    public void stopRecord() {
        // Stops video and then audio. It ends the preview and audio writers with EOS and takes the
        // clip duration from the video side when one is active.
        Assert.assertEquals(RecorderSession.State.STARTED, _State);

        if (mIsMediaCodec) {
            if(mRecorder != null) {
                mRecorder.stop();
                _ClipDuration = mRecorder.getDuration();
            }
        }
        else {
            if (_VideoSource != null) {
                _VideoSource.stop();
                VideoWriter video_Writer = _VideoSource.getVideoWriter();
                video_Writer.writeEOS();
                _VideoSource.setVideoWriter(null);
                _ClipDuration = _VideoSource.getDuration();
            }
        }

        if (_AudioSource != null) {
            _AudioSource.stop();
            AudioWriter audio_writer = _AudioSource.getAudioWriter();
            if (audio_writer != null) {
                audio_writer.writeEOS();
            }
            _AudioSource.setAudioWriter(null);
            // The audio duration is used only when the selected video source is not set.
            if (mIsMediaCodec ? mRecorder == null : _VideoSource == null) {
                // Duration read from the audio writer in milliseconds.
                _ClipDuration = audio_writer.getDurationMilli();
            }
        }

        // drop pending event.
        _Handler.removeMessages(WHAT_VIDEO_PROGRESS);
        _Handler.removeMessages(WHAT_RECORDER_DURATION_LIMIT);
        setState(RecorderSession.State.IDLE);
    }

    /**
     * Gives the writer the source's full frame size as strides, the crop rectangle, NV21 format
     * and the camera color-range quirk, then sizes the clip to the crop.
     */
    private void configureVideo(VideoWriter writer, Clip data) {
        final int h_stride = _VideoSource.getWidth();
        final int v_stride = _VideoSource.getHeight();
        final ColorRange color_range = (ColorRange)QuirksStorage.get(Quirk.CAMERA_COLOR_RANGE);
        final Rect crop = _VideoSource.getDataCrop();

        writer.configure(
                h_stride, v_stride,
                crop.left, crop.top, crop.width(), crop.height(),
                ImageFormat.NV21,
                0, 0,
                color_range.value);

        data.width = crop.width();
        data.height= crop.height();
        Matrix matrix = _VideoSource.getDisplayMatrix(data.getDisplayMatrix());

        // build video transform matrix;
        if(mNeedRotation){
            // Example: a 480x640 crop with _Rotation 90 rotates by 90 degrees about (240, 320).
            matrix.postRotate(_Rotation, data.width / 2, data.height / 2);
        }
    }

    private void assemblePreviewRecorder(RecorderTask task, Clip data) {

        VideoWriter videoWriter = new VideoWriter(task);

        _VideoSource.setDurationLimit(_DurationLimit);

        _VideoSource.setProgressListener(mRecordProgressListener);

        this.configureVideo(videoWriter, data);

        _VideoSource.setVideoWriter(videoWriter);
    }

    /**
     * Size comes straight from the codec recorder, and the rotation is applied to the clip's own
     * display matrix. The duration limit and progress listener go to the recorder.
     */
    private void assembleMediaCodecRecorder(RecorderTask task, Clip data) {

        data.width                 = mRecorder.getWidth();
        data.height                = mRecorder.getHeight();

        if(mNeedRotation) {
            Matrix matrix = data.getDisplayMatrix();
            matrix.postRotate(_Rotation, data.width / 2, data.height / 2);
        }

        mRecorder.setDurationLimit(_DurationLimit);
        mRecorder.setProgressListener(mRecordProgressListener);
    }

    private void assembleAudioRecorder(RecorderTask recorderTask){

        // The audio writer gets the same duration limit as the video side.
        AudioWriter writer = new AudioWriter(recorderTask);
        writer.setDurationLimit(_DurationLimit);
        writer.configure(_AudioSource.getSampleRate(), _AudioSource.getChannelCount());
        _AudioSource.setAudioWriter(writer);
    }

    /**
     * Ready needs an audio source. A video source is optional, but if set it must report ready;
     * mRecorder is not checked.
     */
    private boolean isReady() {
        boolean is_ready = true;

        if (_AudioSource == null) {
            is_ready = false;
        }

        if(_VideoSource != null && !_VideoSource.isReady()){
            is_ready = false;
        }

        return is_ready;
    }

    public  void  onDestroy(){

        _RecorderTaskManager.release();
    }

    /**
     * Progress carries the posted arg1, while the limit event always reports a duration of 0.
     */
    private final Handler.Callback _StateCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            long duration;
            switch (msg.what) {
                case WHAT_VIDEO_PROGRESS:
                    duration = msg.arg1;

                    _FeedbackListener.onProgress(Recorder9.this, duration);
                    break;
                case WHAT_RECORDER_DURATION_LIMIT:
                    duration = 0;

                    _FeedbackListener.onLimitReached(Recorder9.this, duration);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Built with Handler(Callback), so it binds to the Looper of the thread that constructs
     * Recorder9.
     */
    private final Handler _Handler = new Handler(_StateCallback);

    public void join() {
        _RecorderTaskManager.join();
    }

    private String _OutputPath;
    private String mFormat;
    private long _DurationLimit;

    public void setOutputPath(String output_path, String format) {
        _OutputPath = output_path;
        mFormat = format;
    }

    /**
     * Stores the value unconverted in the same field that setDurationLimitNano fills with
     * milliseconds.
     */
    @Deprecated
    public void setDurationLimit(long duration) {
        _DurationLimit = duration;
    }

    public void setDurationLimitNano(long duration_nano) {
        // Example: 15,000,000,000 ns becomes 15,000 ms.
        _DurationLimit = TimeUnit.NANOSECONDS.toMillis(duration_nano);
    }
}
