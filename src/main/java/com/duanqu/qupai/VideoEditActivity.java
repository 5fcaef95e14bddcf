/*
 * Hosts the video editing screen for the project whose URI arrives as the intent data, and returns
 * a render result to the caller. The project is loaded into a ClipManager, played on a SurfaceView
 * through MediaPlayer and PlaybackControl, and edited through EditorViewMediator. Clip list change
 * callbacks pause playback, hand the player the new effect, clips and audio mix, then resume.
 * Tapping next saves the project, shows a progress dialog and starts a RenderQueueClient. On
 * completion its listener stores the result and finishes. Back saves and returns RESULT_CANCELED.
 * onStop cancels a running render, and callers start the screen through launch().
 */
package com.duanqu.qupai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.editor.ContentAssetRespositoryImpl22;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.editor.EditorViewMediator;
import com.duanqu.qupai.editor.PlaybackControl;
import com.duanqu.qupai.editor.RenderQueueClient;
import com.duanqu.qupai.media.MediaPlayer;
import com.duanqu.qupai.media.MediaTranscoder;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.project.UIConfiguration;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.TrackingAgent;
import com.duanqu.qupai.tutorial.EditorTutorial;
import com.duanqu.qupai.utils.Assert;

import java.io.File;
import java.text.NumberFormat;

public class VideoEditActivity extends Activity {

    private static final String TAG = "VideoEditor";

    private static final String KEY_SHARED_PREFS = "SHARED_PREFS";

    private static final int DLG_TRANSCODE_PROGRESS = 0;

    private SurfaceView surfaceview;

    private MediaPlayer _Player;

    private final EditorViewMediator _Mediator = new EditorViewMediator();

    private final ProjectManagerClient _PMClient = new ProjectManagerClient();
    /**
     * The ClipManager wraps the same ProjectManagerClient, which is created in onCreate and
     * destroyed in onDestroy.
     */
    private final ClipManager _ClipManager = new ClipManager(_PMClient);

    private ImageView _ButtonRotate;
    /**
     * 播放区域控制器
     */
    private PlaybackControl _PlaybackControl;

    private final View.OnClickListener _RotateOnClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap turns the clip 90 degrees counterclockwise, and the change is committed at
            // once rather than batched with later edits.
            _ClipManager.rotateCCW(90);
            _ClipManager.commit();
        }
    };

    private final View.OnClickListener _BackOnClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };


    private final View.OnClickListener _NextOnClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A non-null task means a render is still running, so a second tap is only logged. The
            // field is cleared on completion, on dialog cancel and in onStop.
            if(mTranscodeTask != null) {
                Log.e(TAG, "transcode task already present");
            }else{
                startTranscode(mCompletionListener);
            }
        }
    };

    private final ClipManager.Listener _ClipListListener
            = new ClipManager.Listener() {
        @Override
        public void onClipListChange(ClipManager clipManager, int count) {
            // Playback is paused while the player's effect, clip array and audio mix are replaced,
            // so the new list is swapped in while nothing is playing.
            _PlaybackControl.pause();

            _Player.setVideoEffect(_ClipManager.getVideoEffect());
            _Player.setVideoList(_ClipManager.getClipArray(), _ClipManager
                    .getAudioMix());

            _PlaybackControl.play();
        }

        @Override
        public void onClipDelete(ClipManager clipManager, VideoBean video) {

        }

        @Override
        public void onClipCreate(ClipManager clipManager, VideoBean video) {

        }

        @Override
        public void onConfigurationChange(ClipManager clipManager) {

        }
    };


    private final MediaTranscoder.Listener mCompletionListener = new MediaTranscoder.Listener() {

        @Override
        public void onCompletion(MediaTranscoder transcoder) {
            // Cleared first so the next button can start a new render and onStop finds nothing to
            // cancel.
            mTranscodeTask = null;
            final Intent in = new Intent();
            final Bundle b = new Bundle();
            EditorResult.set(b, transcoder);
            // The caller receives the editor result bundle under "qupai.edit.result" and the
            // rendered project's URI as the intent data.
            in.putExtra("qupai.edit.result", b);
            in.setData(transcoder.getProjectUri());
            setResult(RESULT_OK, in);
            // If the tutorial shows a completion tip, the dialog text changes and finishing is
            // delayed by 1000 ms so the message can be read. Otherwise the activity finishes
            // immediately.
            if (_Tutorial != null && _Tutorial.showRenderCompletionTip()) {
                mTranscodeProgressDialog.setMessage(getResources()
                        .getText(R.string.transcode_completion));
                surfaceview.postDelayed(_FinishTask, 1000);
            } else
                _FinishTask.run();
        }

        @Override
        public void onProgress(MediaTranscoder transcoder, int progress) {
            // The dialog's max is set to 100 in onPrepareDialog, so a progress of 37 shows as 37
            // percent of the bar.
            mTranscodeProgressDialog.setProgress(progress);
        }

        @Override
        public void onThumbnail(MediaTranscoder transcoder, String path, int time) {

        }
    };

    /**
     * 自定义交互引导
     */
    private EditorTutorial _Tutorial;

    private final Runnable _FinishTask = new Runnable() {

        @Override
        public void run() {
            // dismissDialog throws if the dialog was never shown through showDialog. That case is
            // ignored so finishing still goes ahead.
            try {
                dismissDialog(DLG_TRANSCODE_PROGRESS);
            } catch (Throwable ignored) {
                // the dialog may not be showing
            }
            // The tracking event name depends only on whether a tutorial instance exists.
            if (_Tutorial != null) {
                _Tracking.sendEvent("Conventional guide_Pre_next");
            } else {
                _Tracking.sendEvent("Pre_next");
            }
            VideoEditActivity.this.finish();
        }
    };

    private ContentAssetRespositoryImpl22 _Repo;

    /**
     * 引导用户完成编辑步骤
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is forwarded to the tutorial before normal dispatch, so the tutorial sees it
        // even when a child view consumes the event.
        if (_Tutorial != null) {
            _Tutorial.onTouch();
        }
        return super.dispatchTouchEvent(ev);
    }

    private TrackingAgent _Tracking;

    public static final int REQUEST_DOWNLOADMORE = 104;
    public static final int RESULT_DOWNLOAD_MUSIC = 105;
    public static final int RESULT_DOWNLOAD_OVERLAY = 106;
    public static final String VIDEO_PATH = Environment.getExternalStorageDirectory()+ File.separator+"qupai_video";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On return from the download-more screen, the repository cache is invalidated whatever
        // the result code. Mediator data is reloaded only for the music or overlay result codes,
        // while the new-music flag is refreshed every time.
        if (requestCode == REQUEST_DOWNLOADMORE) {// 从下载更多音乐返回
            _Repo.invalidateDataSet();
            Log.d(TAG, "从下载更多音乐返回...................");
            if (resultCode == RESULT_DOWNLOAD_MUSIC) {
                Log.d(TAG, "有下载过更多音乐");
                _Mediator.refreshData();
            } else if (resultCode == RESULT_DOWNLOAD_OVERLAY) {
                _Mediator.refreshData();
            }
            _Mediator.refreshNewMusicFlag();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _Repo = new ContentAssetRespositoryImpl22(this);
        _Tracking = TrackingAgent.getInstance(this);

        // Keeps the display awake while editing and while a render runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video_edit);

        final View action_bar_view = findViewById(R.id.action_bar);

        action_bar_view.findViewById(R.id.btn_next).setOnClickListener(_NextOnClickListener);
        action_bar_view.findViewById(R.id.btn_back).setOnClickListener(_BackOnClickListener);

        // The preferences name comes from launch() and selects which tutorial state is used; the
        // rest of the class tolerates a null _Tutorial.
        String shared_prefs_name = getIntent().getStringExtra(KEY_SHARED_PREFS);

        _Tutorial = EditorTutorial.getInstance(this, shared_prefs_name);

        _Mediator.setTutorial(_Tutorial);
        _Mediator.onCreate(findViewById(R.id.video_editor_root), _Repo, _ClipManager);

        surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
        // The click handler uses _PlaybackControl, which is assigned a few lines below. This is
        // fine because clicks can only arrive after onCreate returns.
        surfaceview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _PlaybackControl.togglePlayState();
            }
        });
        _Player = new MediaPlayer(this, surfaceview.getHolder());
        _PlaybackControl = new PlaybackControl(_ClipManager, _Player);

        Log.d(TAG, "oncreate view");
        _ButtonRotate = (ImageView) findViewById(R.id.btn_playback_rotate);
        _ButtonRotate.setOnClickListener(_RotateOnClickListener);

        // The listener is registered before _PMClient.onCreate, so clip list changes that arrive
        // after the project client starts reach the player.
        _ClipManager.setDataProvider(_Repo);
        _ClipManager.setProjectUri(getIntent().getData());
        _ClipManager.addListener(_ClipListListener);
        _ClipManager.setUIMode(UIConfiguration.UI_MODE_EDITOR);
        _PMClient.onCreate(this);
    }

    @Override
    protected void onStart() {
        _Mediator.onStart();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _PlaybackControl.onResume();
    }

    @Override
    protected void onPause() {
        _PlaybackControl.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The progress dialog is dismissed before state is saved, so a recreated activity does not
        // reshow a dialog for a render that onStop has cancelled.
        try {
            dismissDialog(DLG_TRANSCODE_PROGRESS);
        } catch (Throwable ignored) {
            // the dialog may not be showing
        }
        super.onSaveInstanceState(outState);
    }

    private RenderQueueClient mTranscodeTask;

    @Override
    protected void onStop() {

        if (mTranscodeTask != null) {
            // Leaving the screen cancels the render. Unlike cancelTranscode, the completion
            // listener is left in place here.
            mTranscodeTask.cancel();
            mTranscodeTask = null;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The project client is released first, then the player and the mediator. The null checks
        // guard teardown if onCreate did not get that far.
        _PMClient.onDestroy(this);
        if (_Player != null)
            _Player.onDestroy();
        if (_Mediator != null)
            _Mediator.onDestroy();
        super.onDestroy();
    }

    private ProgressDialog mTranscodeProgressDialog;

    /**
     * Called when the progress dialog is cancelled, for example with the back key.
     */
    private void cancelTranscode() {
        // The listener is cleared so a late completion cannot set a result and finish the
        // activity. The task may already be gone if it completed while the dialog was showing.
        if (mTranscodeTask == null) {
            return;
        }
        mTranscodeTask.cancel();
        mTranscodeTask.setCompletionListener(null);
        mTranscodeTask = null;
    }

    @Override
    public void onBackPressed() {
        _Tracking.sendEvent("Pre_X_Re");
        // Back saves with true, while the render path saves with false before starting.
        _ClipManager.saveProject(true);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void startTranscode(final MediaTranscoder.Listener listener) {

        // The project is saved and playback paused before the render is configured from the same
        // ClipManager. The listener is set before start so no early callback is missed.
        _ClipManager.saveProject(false);

        _PlaybackControl.pause();

        showDialog(DLG_TRANSCODE_PROGRESS);

        mTranscodeTask = new RenderQueueClient(Looper.getMainLooper(), this);
        mTranscodeTask.setCompletionListener(listener);
        mTranscodeTask.configure(_ClipManager);
        mTranscodeTask.start();
    }

    @SuppressLint("NewApi")
    private ProgressDialog onCreateTranscodeProgressDialog() {

        // The framework caches managed dialogs, so this runs once per activity instance;
        // onPrepareDialog resets the dialog on every show.
        mTranscodeProgressDialog = new ProgressDialog(this, R.style.Theme_ProgressDialog);

        // Outside touches cannot dismiss the dialog, but a cancel still reaches cancelTranscode
        // through the listener below.
        mTranscodeProgressDialog.setCanceledOnTouchOutside(false);

        mTranscodeProgressDialog.setMessage(getResources()
                .getText(R.string.transcode_in_progress));

        mTranscodeProgressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelTranscode();
                    }
                });

        mTranscodeProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Pairs with the max of 100, so the label reads as a percentage of the bar.
        mTranscodeProgressDialog.setProgressPercentFormat(NumberFormat
                .getPercentInstance());
        return mTranscodeProgressDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DLG_TRANSCODE_PROGRESS: {
                // Resets the bar to 0 of 100 before each show, so a second render starts from an
                // empty bar instead of the last value.
                mTranscodeProgressDialog.setMax(0);
                mTranscodeProgressDialog.setMax(100);
                mTranscodeProgressDialog.setProgress(0);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;

        switch (id) {

            case DLG_TRANSCODE_PROGRESS: {
                dialog = onCreateTranscodeProgressDialog();
                break;
            }
            default: {
                // Unknown ids yield null, so only DLG_TRANSCODE_PROGRESS is a valid dialog id.
                dialog = null;
            }
        }
        return dialog;
    }

    /**
     * Returns the running render, or null when none is in progress.
     */
    public RenderQueueClient getRenderQueueClient(){
        return mTranscodeTask;
    }

    public static void launch(
            Activity activity
            , int requestCode
            , Uri uri
            , String shared_prefs) {
        // The URI becomes the ClipManager's project URI in onCreate, so it is required.
        // shared_prefs is passed under KEY_SHARED_PREFS to pick the tutorial preferences.
        Assert.assertNotNull(uri);
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.setData(uri);
        intent.putExtra(KEY_SHARED_PREFS, shared_prefs);
        activity.startActivityForResult(intent, requestCode);
    }
}
