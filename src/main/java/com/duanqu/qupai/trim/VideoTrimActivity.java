package com.duanqu.qupai.trim;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.duanqu.qupai.engine.session.PageRequest;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.widget.overlay.OverlayManager;

import java.util.Locale;

/**
 * Trims a video of the device to a part no longer than the project's maximum duration and no
 * shorter than its minimum, then imports that part, cropped square about the centre and scaled to
 * the project size, as the first clip of a new project. The result carries the project's URI.
 */
public class VideoTrimActivity extends Activity {

    public static class Request extends SessionPageRequest {

        private static final String KEY_PATH = "path";
        private static final String KEY_DURATION = "duration";

        private String _Path;
        /** milliseconds */
        private long _Duration;

        public Request(SessionPageRequest original) {
            super(original);
        }

        public Request setPath(String path) {
            _Path = path;
            return this;
        }

        public Request setDuration(long duration) {
            _Duration = duration;
            return this;
        }

        String getPath() {
            return _Path;
        }

        long getDuration() {
            return _Duration;
        }

        @Override
        protected void marshall(Intent intent) {
            super.marshall(intent);
            intent.putExtra(KEY_PATH, _Path);
            intent.putExtra(KEY_DURATION, _Duration);
        }

        @Override
        protected void unmarshall(Intent intent) {
            super.unmarshall(intent);
            _Path = intent.getStringExtra(KEY_PATH);
            _Duration = intent.getLongExtra(KEY_DURATION, 0);
        }
    }

    private static final String TAG = "VideoTrimActivity";

    TrimmerTracker _Tracker;
    OverlayManager _OverlayManager;
    ProjectOptions _ProjectOptions;

    private Request _Request;
    private VideoSessionClient _Client;

    private VideoView _VideoView;
    private SeekBar _StartBar;
    private SeekBar _EndBar;
    private TextView _DurationText;
    private View _NextButton;

    private long _Duration;
    private int _Start;
    private int _End;

    private WorkspaceClient _Workspace;
    private ProjectConnection _Project;
    private ImportTask _Task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _Request = PageRequest.from(this);
        _Client = _Request.getVideoSessionClient(this);
        _Client.getUISettings().applyTheme(this);

        DaggerTrimmerComponent.builder()
                .trimmerModule(new TrimmerModule(this))
                .videoSessionClient(_Client)
                .build()
                .inject(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qupai_video_trim);

        _VideoView = (VideoView) findViewById(R.id.trim_video);
        _StartBar = (SeekBar) findViewById(R.id.trim_start);
        _EndBar = (SeekBar) findViewById(R.id.trim_end);
        _DurationText = (TextView) findViewById(R.id.trim_duration);
        _NextButton = findViewById(R.id.trim_nextBtn);

        findViewById(R.id.trim_closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        _NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImport();
            }
        });

        _Duration = _Request.getDuration();
        if (_Duration <= 0) {
            _Duration = readDuration(_Request.getPath());
        }

        _Start = 0;
        _End = (int) Math.min(_Duration, getMaxDuration());

        _StartBar.setMax((int) _Duration);
        _EndBar.setMax((int) _Duration);
        _StartBar.setProgress(_Start);
        _EndBar.setProgress(_End);
        _StartBar.setOnSeekBarChangeListener(_RangeListener);
        _EndBar.setOnSeekBarChangeListener(_RangeListener);
        updateRange();

        _VideoView.setVideoURI(Uri.parse(_Request.getPath()));

        _Tracker.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _OverlayManager.onResume();
        _VideoView.seekTo(_Start);
        _VideoView.start();
    }

    @Override
    protected void onPause() {
        _VideoView.pause();
        _OverlayManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (_Task != null) {
            _Task.stop();
            _Task.dispose();
            _Task = null;
        }
        if (_Workspace != null) {
            _Workspace.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        _Tracker.onTouch();
        return super.dispatchTouchEvent(ev);
    }

    private long getMaxDuration() {
        return (long) (_ProjectOptions.durationMax * 1000);
    }

    private long getMinDuration() {
        return (long) (_ProjectOptions.durationMin * 1000);
    }

    private static long readDuration(String path) {
        return ImportTask.readNumber(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    private final SeekBar.OnSeekBarChangeListener _RangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            // the other end follows, so the part stays between the minimum and maximum duration
            if (bar == _StartBar) {
                _Start = progress;
                if (_End - _Start > getMaxDuration()) {
                    _End = (int) (_Start + getMaxDuration());
                } else if (_End - _Start < getMinDuration()) {
                    _End = (int) Math.min(_Duration, _Start + getMinDuration());
                }
            } else {
                _End = progress;
                if (_End - _Start > getMaxDuration()) {
                    _Start = (int) (_End - getMaxDuration());
                } else if (_End - _Start < getMinDuration()) {
                    _Start = (int) Math.max(0, _End - getMinDuration());
                }
            }
            updateRange();
            _VideoView.seekTo(_Start);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    };

    private void updateRange() {
        _StartBar.setProgress(_Start);
        _EndBar.setProgress(_End);
        _DurationText.setText(String.format(Locale.US, "%.1fs", (_End - _Start) / 1000f));
        _NextButton.setEnabled(_Task == null && _End - _Start >= Math.min(getMinDuration(), _Duration) && _End > _Start);
    }

    private void startImport() {
        if (_Task != null) {
            return;
        }

        if (_Workspace != null) {
            _Workspace.release();
        }
        _Workspace = _Client.createWorkspace(this);
        _Project = new ProjectConnection(_Workspace);
        _Project.createNewProject();

        final String output = _Project.newFilename(".mov");
        if (output == null) {
            Toast.makeText(this, R.string.qupai_no_sdcard_exit, Toast.LENGTH_SHORT).show();
            _Project.removeProject();
            return;
        }

        final int width = _ProjectOptions.videoWidth;
        final int height = _ProjectOptions.videoHeight;

        final FilterProfile profile = new FilterProfile();
        profile.trim(_Start / 1000f, _End / 1000f);
        final int[] size = readVideoSize(_Request.getPath());
        if (size != null) {
            final int side = Math.min(size[0], size[1]);
            profile.crop((size[0] - side) / 2, (size[1] - side) / 2, side, side);
        }
        profile.scale(width, height);

        final ImportTask task = new ImportTask();
        task.setSourceURL(_Request.getPath());
        task.setOutputURL(output);
        task.setOutputSize(width, height, task.getAngle());
        task.setVideoEncoder("h264");
        task.setVideoFilterProfile(profile.getVideoProfile());
        task.setCompletionListener(_ImportListener);
        task.realize();

        _Task = task;
        updateRange();
        task.start();
    }

    private static int[] readVideoSize(String path) {
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            final String w = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            final String h = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return w != null && h != null ? new int[]{Integer.parseInt(w), Integer.parseInt(h)} : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                mmr.release();
            } catch (java.io.IOException e) {
                Log.w(TAG, "release failed", e);
            }
        }
    }

    private final ImportTask.OnCompletionListener _ImportListener = new ImportTask.OnCompletionListener() {
        @Override
        public void onCompletion(ImportTask task) {
            final Clip clip = new Clip();
            clip.src = task.getOutputURL();
            clip.width = _ProjectOptions.videoWidth;
            clip.height = _ProjectOptions.videoHeight;
            clip.setDurationMilli(_End - _Start);

            _Project.addClip(clip);
            _Project.saveProject(UIMode.EDITOR, true);

            final Intent data = new Intent();
            data.setData(_Project.getProjectUri());
            setResult(RESULT_OK, data);

            task.dispose();
            _Task = null;
            finish();
        }

        @Override
        public void onError(ImportTask task, int error) {
            Log.e(TAG, "import failed: " + error);
            Toast.makeText(VideoTrimActivity.this, R.string.qupai_trim_import_failure, Toast.LENGTH_SHORT).show();

            _Project.removeProject();
            task.dispose();
            _Task = null;
            updateRange();
        }
    };
}
