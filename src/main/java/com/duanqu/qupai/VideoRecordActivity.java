/*
 * Runs the video recording screen. onCreate wires a camera surface, a recorder adapter, a clip
 * manager and several view mediators together, and the lifecycle callbacks are then forwarded to
 * them in mirrored order. The recorder adapter sends record events to the view mediator, the clip
 * manager and a local listener. Clip list changes come back through the clip manager listener,
 * which toggles the next button and the camera surface. Going to the next step launches the editor
 * with the project URI, saving first on most paths; back presses choose one of three confirmation
 * dialogs from the project's saved or empty state.
 */
package com.duanqu.qupai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.camera.CameraControl9;
import com.duanqu.qupai.camera.CameraViewMediator;
import com.duanqu.qupai.camera.RecordListener;
import com.duanqu.qupai.media.Recorder9Adapter;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.project.UIConfiguration;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.CurtainMediator;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.recorder.RecorderTimeline;
import com.duanqu.qupai.recorder.RecorderViewMediator;
import com.duanqu.qupai.tracking.TrackingAgent;
import com.duanqu.qupai.tutorial.InsertTutorial;
import com.duanqu.qupai.tutorial.RecordTutorial;

/**
 * Owns one ClipManager and one project client for its whole lifetime, and getClipManager hands out
 * that same ClipManager.
 */
public class VideoRecordActivity extends Activity {

    private static final String TAG = "RecordActivity";
    /**
     * Dialog ids given to showDialog and matched in onCreateDialog, so each must stay distinct.
     */
    private static final int DLG_CONFIRM_ABANDON = 0;
    private static final int DLG_CONFIRM_QUIT = 1;
    private static final int DLG_SETUP_ERROR = 2;
    private static final int DLG_CONFIRM_SAVEDRAFT = 3;

    /**
     * Bundle key for the project URI string, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String INSTANCE_STATE_KEY_PROJECT_URI = "KEY_PROJECT_URI";
    private static final String KEY_IS_NEW_USER = "IS_NEW_USER";
    /**
     * Read by getSharedPrefsName, where a missing value or 0 means there is no uid.
     */
    private static final String KEY_UID = "UID";
    /**
     * Matched in onActivityResult to tell a returning editor apart from the drafts screen.
     */
    private static final int REQUEST_CODE_FOR_VIDEO_EDIT = 304;

    /**
     * Result code from the drafts screen meaning a trimmed video was imported instead of a draft
     * being picked.
     */
    private static final int IMPOERT_VIDEO_RESULT_CODE = 10;
    // 跳转到草稿页的requestCode
    private static final int REQUEST_PICK_FROM_DRAFT = 306;

    /**
     * Field initializers run in declaration order, so this client exists before the ClipManager
     * below receives it.
     */
    private final ProjectManagerClient _PMClient
            = new ProjectManagerClient();
    private ClipManager _ClipManager
            = new ClipManager(_PMClient);

    /**
     * Gets its context in onCreate before it is handed to the renderer.
     */
    private final CameraControl9 _CameraControl
            = new CameraControl9();


    /**
     * Goes through onBackPressed so the close button gets the same dialog choice as the system
     * back key.
     */
    private final View.OnClickListener _CloseButtonOnClicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            onBackPressed();
        }
    };

    private View nextBtn;
    /**
     * Also invoked directly with a null view by the clip listener, so it checks its conditions
     * again instead of relying on the button's enabled state.
     */
    private final View.OnClickListener _NextButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both the minimum duration and renderer completion must hold; otherwise the click is
            // only logged and nothing else happens.
            if(_ClipManager.isMinDurationReached() && mRenderer.isCompleted()){
                performNextOperation();
                _Tutorial.sendEvent(4);
            }else {
                Log.e(TAG, "next button clickable when record min duration is not reached");
            }
        }
    };


    private SurfaceView mCameraView;
    private final ClipManager.Listener _ClipManagerListener = new ClipManager.Listener() {
        @Override
        public void onConfigurationChange(ClipManager manager) {
        }

        @Override
        public void onClipListChange(ClipManager manager, int event) {
            // Any remaining duration at or below zero counts as full, so an overrun past the
            // maximum is treated the same as hitting it exactly.
            boolean limit_reached = manager.getRemainingDuration() <= 0;

            nextBtn.setEnabled(manager.isMinDurationReached());
            // A disabled View does not deliver events to its OnTouchListener, so this stops the
            // capture touch listener once the limit is reached.
            mCameraView.setEnabled(!limit_reached);
            _Mediator.onRecordChange();

            // When full and the event is 2, the screen advances as if next were tapped, still
            // subject to that listener's checks. Otherwise, in editor mode, it goes straight to
            // the editor without saving.
            if(limit_reached && event == 2) _NextButtonOnClickListener.onClick(null);

            else
            if (manager.getProject().getUIConfig().isEditorMode()) {
                // MV 样式，录制后立即恢复编辑状态
                performNextOperation(false);
            }
        }

        @Override
        public void onClipDelete(ClipManager manager, VideoBean bean) {
        }


        @Override
        public void onClipCreate(ClipManager manager, VideoBean bean) {
        }

    };


    private RecorderViewMediator _Mediator;
    private CameraViewMediator _CameraViewMediator;


    private Recorder9Adapter mRenderer;

    /**
     * Handles only the duration limit, frame progress and record errors; start, stop and setup
     * errors are ignored here.
     */
    private final RecordListener _Listener = new RecordListener() {


        @Override
        public void onSetupError() {

        }


        @Override
        public void onDurationLimitReached() {
            mCameraView.setEnabled(false);
        }


        @Override
        public void onRecordStart(long startTime, VideoBean videoBean) {

        }


        @Override
        public void onRecordStop(long partTimes, VideoBean videoBean) {
        }


        @Override
        public void onRecordFrame(long partTimes) {
            //当前录制时间大于最小录制时间开始遍可以点击下一步按钮
            if (_ClipManager.isMinDurationReached()) {
                // Enables the button during recording as soon as the minimum is met, without
                // waiting for the clip list to change; this path never disables it.
                nextBtn.setEnabled(true);
            }
        }


        @Override
        public void onRecordError() {

            // The setup error dialog's only button finishes the activity.
            showDialog(DLG_SETUP_ERROR);
        }


    };


    /**
     * Opens the drafts screen for a result, which onActivityResult handles under
     * REQUEST_PICK_FROM_DRAFT.
     */
    private final View.OnClickListener _GalleryButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            _Tracking.sendEvent("Rec_qupaiku");

            Intent intent = new Intent(VideoRecordActivity.this, DraftsActivity.class);
            startActivityForResult(intent, REQUEST_PICK_FROM_DRAFT);
        }
    };


    /**
     * Positive saves the project with a false flag and leaves with RESULT_CANCELED. Negative
     * abandons the clips but keeps the screen open.
     */
    private final DialogInterface.OnClickListener _SaveDialogOnClickListener
            = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    _Tracking.sendEvent("Rec_X_Give up");
                    _ClipManager.saveProject(false);
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    _ClipManager.abandonProject();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Only the positive button acts; any other button just dismisses the dialog.
     */
    private final DialogInterface.OnClickListener _QuitDialogOnClickListener
            = new DialogInterface.OnClickListener() {


        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    _Tracking.sendEvent("Rec_X_Give up");
                    setResult(RESULT_CANCELED);
                    finish();
                    _ClipManager.removeProject();
                    break;
                default:
                    break;
            }

        }
    };

    private RecorderTimeline pbar;

    /**
     * Positive abandons the clips and leaves; neutral abandons them but stays so recording can
     * restart; negative just closes the dialog.
     */
    private final DialogInterface.OnClickListener _AbandonDialogOnClickListener
            = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    _ClipManager.abandonProject();
                    _Tracking.sendEvent("Rec_X_Give up");
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    _Tracking.sendEvent("Rec_X_Re");
                    _ClipManager.abandonProject();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }


    };

    /**
     * Any button closes the activity, because recording cannot go on after a setup error.
     */
    private final DialogInterface.OnClickListener _SetupErrorDialogListener
            = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    };


    private TrackingAgent _Tracking;
    private RecordTutorial _Tutorial;
    private InsertTutorial _inserTutorial;

    /**
     * Given to ClipManager in onCreate as its maximum and minimum durations, in whatever unit
     * ClipManager uses; the minimum is a quarter of the maximum.
     */
    private static final int MAX_RECORD_TIMES = 8000;
    private static final int CAN_TO_EDIT_TIMES = 2000;

    private CurtainMediator _CurtainMediator;

    /**
     * Every touch reaches the record tutorial before normal dispatch. The insert tutorial sees
     * touches only if it was created in onCreate.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        _Tutorial.onTouch();
        if(_inserTutorial != null)
            _inserTutorial.onTouch();

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _Tracking = TrackingAgent.getInstance(this);
        _CameraControl.setContext(this);
        setContentView(R.layout.activity_video_record);

        View action_bar_view = findViewById(R.id.action_bar);
        View root = findViewById(R.id.recorder_root);

        _Tutorial = RecordTutorial.getInstance(this, getSharedPrefsName());

        action_bar_view
                .findViewById(R.id.closeBtn)
                .setOnClickListener(_CloseButtonOnClicListener);
        nextBtn = action_bar_view.findViewById(R.id.nextBtn);


        nextBtn.setOnClickListener(_NextButtonOnClickListener);
        // Starts disabled; the clip listener or the frame callback enables it once the minimum
        // duration is met.
        nextBtn.setEnabled(false);
        //Render

        _CurtainMediator = new CurtainMediator(root);

        mCameraView = (SurfaceView)findViewById(R.id.camera_surface);

        mRenderer = new Recorder9Adapter();

        mRenderer.setCameraControl(_CameraControl);
        // The renderer needs its camera control and surface holder before the mediators below are
        // built around it.
        mRenderer.setSurfaceHolder(mCameraView.getHolder());

        _ClipManager.setMaxDuration(MAX_RECORD_TIMES);
        _ClipManager.setMinDuration(CAN_TO_EDIT_TIMES);



        // The timeline reads from the same ClipManager the recorder feeds, so both show the same
        // clips.
        pbar = new RecorderTimeline(action_bar_view.findViewById(R.id.record_timeline),_ClipManager);


        _Mediator = new RecorderViewMediator(root, action_bar_view, mRenderer,_ClipManager);

        _Mediator.setGalleryButtonListener(_GalleryButtonOnClickListener);

        if(InsertTutorial.isEnabled(this) ){
            _inserTutorial = InsertTutorial.getInstance(this);
            // The insert tutorial's first event is sent only when the intent carries no project
            // URI.
            if(getIntent().getData()==null){
                _inserTutorial.sendEvent(1);
            }

        }
        // 设置视频录制的面积
        _CameraViewMediator = new CameraViewMediator(root, action_bar_view, mRenderer.getImpl());

        // Fixes the recorded content area at 480 by 480.
        _CameraViewMediator.setContentSize(480,480);

        // Capture starts from touches on the surface, handled by the mediator's listener, and only
        // while the surface is enabled.
        mCameraView.setOnTouchListener(_Mediator.getCaptureOnTouchListener());


        _ClipManager.addListener(_ClipManagerListener);
        // The renderer's listeners are registered in this order: view mediator, clip manager,
        // local listener.
        mRenderer.addRecordListener(_Mediator);
        mRenderer.addRecordListener(_ClipManager);
        mRenderer.addRecordListener(_Listener);

        // On restore, a saved URI is reopened in recorder UI mode, and if none was saved no
        // project is set here. On a fresh start the intent data is used, and it may be null.
        if (null != savedInstanceState) { // restore state
            String uriString = savedInstanceState.getString(INSTANCE_STATE_KEY_PROJECT_URI);
            if (null != uriString) {
                _ClipManager.setProjectUri(Uri.parse(uriString), UIConfiguration.UI_MODE_RECORDER);
            }

        } else {
            _ClipManager.setProjectUri(getIntent().getData());
        }
        _PMClient.onCreate(this);

        // The insert tutorial may be null here when it is not enabled.
        _Mediator.setTutorial(_Tutorial,_inserTutorial);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _ClipManager.onStart();
        _Tutorial.onStart();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Uri uri = _ClipManager.getProjectUri();

        if (null != uri) {
            outState.putString(INSTANCE_STATE_KEY_PROJECT_URI, uri.toString());
        }
    }

    @Override
    protected void onStop() {
        // Stops in the reverse order of onStart.
        _Tutorial.onStop();
        _ClipManager.onStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _CurtainMediator.onResume();
        mRenderer.onResume();
        _Mediator.onResume();
    }


    @Override
    protected void onPause() {
        // Pauses in the reverse order of onResume, so the mediator stops before the renderer and
        // the curtain.
        _Mediator.onPause();
        mRenderer.onPause();
        _CurtainMediator.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        _PMClient.onDestroy(this);
        // Guards the renderer even though onCreate always assigns it.
        if (null != mRenderer) {
            mRenderer.onDestroy();
        }
        _Tutorial.onDestroy();
        super.onDestroy();
    }

    private void performNextOperation() {

        performNextOperation(true);
    }

    /**
     * save is true from the next button and the import path. It is false from the editor-mode
     * path, which opens the project in the editor without saving it first. The tracking event name
     * depends on whether a record tip is present.
     */
    private void performNextOperation(boolean save) {

        if(save)
              _ClipManager.saveProject(true);

        VideoEditActivity.launch(this, REQUEST_CODE_FOR_VIDEO_EDIT, _ClipManager.getProjectUri(),getSharedPrefsName());

        if(_Tutorial.hasRecordTip())_Tracking.sendEvent("Conventional guide_Rec_next");
        else
            _Tracking.sendEvent("Rec_next");
    }


    private void showRecordStartFailureToast() {
        Toast t = Toast.makeText(this
                , R.string.message_camera_acquisition_failure
                , Toast.LENGTH_SHORT);

        // Puts the toast at the top and centres its message text.
        t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        ((TextView)(t.getView().findViewById(android.R.id.message)))
                .setGravity(Gravity.CENTER);

        t.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_PICK_FROM_DRAFT:// 来自草稿的 edit 结果
               // A picked draft replaces the current project only if its URI is non-null. An
               // import instead discards the current clips, adds the trimmed VideoBean from the
               // "trim_video" extra, then saves and opens the editor.
               if(resultCode == Activity.RESULT_OK){
                   Uri pro_uri = data.getData();
                   if (pro_uri != null) {
                       _ClipManager.setProjectUri(pro_uri);
                   }
               }else
               if(resultCode == IMPOERT_VIDEO_RESULT_CODE) {
                   //当从其它页面进入到该页面
                   _ClipManager.abandonProject();
                   VideoBean  bean = (VideoBean ) data.getSerializableExtra("trim_video");
                   _ClipManager.addClip(bean);
                   performNextOperation();
               }
                break;
            case REQUEST_CODE_FOR_VIDEO_EDIT:
                // A successful edit with data is passed up to the caller and this screen closes.
                // Any other return forces recorder UI mode and reloads the project so recording
                // can continue.
                if (RESULT_OK == resultCode && data != null) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    _ClipManager.setUIModeOverride(UIConfiguration.UI_MODE_RECORDER);
                    _ClipManager.loadProject();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // The manual-save check comes first, so a saved project that has clips gets the save-draft
        // dialog rather than the abandon dialog.
        if (_ClipManager.isManuallySaved()) {
            showDialog(DLG_CONFIRM_SAVEDRAFT);

        } else if (!_ClipManager.isEmpty()) {
            showDialog(DLG_CONFIRM_ABANDON);

        } else {
            showDialog(DLG_CONFIRM_QUIT);
        }
    }


    /**
     * Managed dialogs: showDialog lands here the first time for each id and the dialog is then
     * reused. An unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id,Bundle args){

        Dialog dlg;
        AlertDialog.Builder dlg_builder;
        switch (id){
            case DLG_CONFIRM_ABANDON:
                dlg_builder = new AlertDialog.Builder(this);

                dlg_builder.setMessage(R.string.dlg_record_abandon_message)
                        .setPositiveButton(R.string.dlg_record_abandon_quit,
                                _AbandonDialogOnClickListener)
                        .setNegativeButton(R.string.dlg_button_cancel,
                                _AbandonDialogOnClickListener)
                        .setNeutralButton(R.string.dlg_record_abandon_reset,
                                _AbandonDialogOnClickListener);

                dlg = dlg_builder.create();
                break;
            case DLG_CONFIRM_QUIT:
                dlg_builder = new AlertDialog.Builder(this);

                dlg_builder.setMessage(R.string.dlg_record_quit_message)
                        .setPositiveButton(R.string.dlg_record_quit_confirm
                                ,_QuitDialogOnClickListener)
                        .setNegativeButton(R.string.dlg_record_quit_cancel
                                ,_QuitDialogOnClickListener);
                dlg = dlg_builder.create();
                break;

            case DLG_CONFIRM_SAVEDRAFT:
                dlg_builder = new AlertDialog.Builder(this);

                dlg_builder.setMessage(R.string.dlg_record_quit_save)
                        .setPositiveButton(R.string.dlg_record_save_draft,
                                _SaveDialogOnClickListener)
                        .setNegativeButton(R.string.dlg_record_abandon_reset,
                                _SaveDialogOnClickListener);
                dlg = dlg_builder.create();
                break;
            case DLG_SETUP_ERROR:
                dlg_builder = new AlertDialog.Builder(this);

                dlg_builder.setTitle(R.string.dlg_title_prompt)
                        .setMessage(R.string.err_camera_acquisition_failure)
                        .setPositiveButton(R.string.btn_confirm,
                                _SetupErrorDialogListener);
                dlg = dlg_builder.create();
                break;
            default:
                dlg = null;
                break;
        }


        return dlg;
    }

    private String getSharedPrefsName() {
        // A missing uid reads as 0 and gives null. For example, uid 42 gives "42". The result
        // names the tutorial's preferences and is also passed to the editor.
        long uid = getIntent().getLongExtra(KEY_UID, 0L);

        return uid == 0L ? null : Long.toString(uid);
    }


    /**
     * Stores new_user and uid as extras and sets pro_uri as the intent data, which becomes the
     * project on a fresh start. The caller gets the result under req_code.
     */
    public static void launch(Activity act, int req_code, int new_user, long uid, Uri pro_uri) {

        Intent intent = new Intent(act, VideoRecordActivity.class);

        intent.putExtra(KEY_IS_NEW_USER, new_user);
        intent.putExtra(KEY_UID, uid);
        intent.setData(pro_uri);

        act.startActivityForResult(intent, req_code);
    }

    /**
     * Returns the one instance used by the timeline, the mediators and the renderer listeners.
     */
    public ClipManager getClipManager(){
        return _ClipManager;
    }

}
