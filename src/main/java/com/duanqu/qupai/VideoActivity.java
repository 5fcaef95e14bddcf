/*
 * Hosts a video session in which one root container shows either a recording fragment or an
 * editing fragment, chosen from the state of the current project. The project connection's change
 * listener picks the mode and setCurrent swaps the fragment. Forward steps hand the project to a
 * render activity, and onActivityResult handles what comes back, optionally chaining to a "next"
 * activity before returning a result. Fields such as _ClipManager, _Tracker, _PMClient and
 * _UISettings are only set by the component's inject call in onCreate, so nothing may touch them
 * before it runs. The shown mode and a saved project's URI survive recreation through the
 * instance-state bundle.
 */
package com.duanqu.qupai;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.duanqu.qupai.android.app.OnActivityResult;
import com.duanqu.qupai.dialog.AlertDialogFragment;
import com.duanqu.qupai.editor.EditorAction;
import com.duanqu.qupai.editor.VideoEditFragment2;
import com.duanqu.qupai.engine.session.PageRequest;
import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.SessionPage;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.face.faceplusplus.FaceDetectClient;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.recorder.VideoRecordFragment;
import com.duanqu.qupai.ui.render.RenderProgressActivity;
import com.duanqu.qupai.ui.render.RenderRequest;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.view.ImmersiveSupport;

import java.io.Serializable;

public class VideoActivity extends Activity implements OnActivityResult, SessionPage {
    private static final String TAG = "VideoActivity";
    /**
     * Request codes tell apart the callbacks reaching onActivityResult: the quit dialog, the
     * preview-thumbnail render, the export render and the publish step started from the next
     * intent.
     */
    private static final int REQUEST_CODE_QUIT_CONFIRM = 1;
    private static final int REQUEST_CODE_RENDER_THUMBNAIL = 2;
    private static final int REQUEST_CODE_RENDER = 3;
    private static final int REQUEST_CODE_PUBLISH = 4;
    private static final int REQUEST_CODE_START_CONFIRM = 5;
    private static final String INSTANCE_STATE_KEY_PROJECT_URI = "KEY_PROJECT_URI";
    private static final String KEY_UID = "UID";
    public static final String KEY_NEXT = "KEY_NEXT";
    public static final String ACTION_COMPLETION = "com.duanqu.qupai.VideoActivity.ACTION_COMPLETION";
    public static String PREF_RES_TIPS_NAME = "AppGlobalSetting";
    /**
     * Rebuilt from the launching intent at the start of onCreate; it supplies the session client
     * and the default MV and overlay group ids.
     */
    private Request _Request;
    WorkspaceClient _PMClient;
    ProjectConnection _ClipManager;

    VideoActivityTracker _Tracker;

    /**
     * Mode of the fragment now shown; null until the first setCurrent, which skips any request
     * equal to it.
     */
    private UIMode _CurrentUIMode = null;

    VideoSessionClient _SessionClient;
    UISettings _UISettings;

    private VideoActivityComponent _Component;

    /**
     * Launch parameters for this page: the project URI travels as the intent data and the next
     * intent as the KEY_NEXT extra, so the transient fields stay out of Java serialization and are
     * rebuilt only by unmarshall.
     */
    public static final class Request extends SessionPageRequest{

        private transient Intent _NextIntent;
        private transient Uri _ProjectUri;
        /**
         * -1 means no default; setCurrent adds editor actions only for ids of 0 or more.
         */
        private int _DefaultMV = -1;
        private int _DefaultDIYOverlayGroup = -1;

        public Request(SessionPageRequest original) {
            super(original);
        }

        public Request(SessionClientFactory factory, Serializable data) {
            super(factory, data);
        }


        public Request setNextIntent(Intent next){
            _NextIntent = next;
            return this;
        }

        public Request setProjectUri(Uri uri){
            _ProjectUri = uri;
            return this;
        }

        int getDefaultMV() { return _DefaultMV; }
        public Request setDefaultMV(int id) { _DefaultMV = id; return this; }

        int getDefaultDIYOverlayGroup() { return _DefaultDIYOverlayGroup; }
        public Request setDefaultDIYOverlayGroup(int id) { _DefaultDIYOverlayGroup = id; return this; }

        @Override
        protected void marshall(Intent intent) {
            super.marshall(intent);

            intent.setData(_ProjectUri);
            intent.putExtra(KEY_NEXT, _NextIntent);
        }

        @Override
        protected void unmarshall(Intent intent) {
            // Reads back exactly what marshall wrote, after the base class restores its own part.
            super.unmarshall(intent);

            _ProjectUri   = intent.getData();
            _NextIntent = (Intent) intent.getParcelableExtra(KEY_NEXT);
        }
    }

    @Override
    public SessionPageRequest getPageRequest() {
        return _Request;
    }

    public VideoActivityComponent getComponent() { return _Component; }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        ImmersiveSupport.attachBaseContext(this, newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come first: the request yields the session client that the component below is built
        // from.
        _Request = (Request)PageRequest.from(this);

        _SessionClient = _Request.getVideoSessionClient(this);

        _Component = DaggerVideoActivityComponent.builder()
                .videoSessionClient(_SessionClient)
                .videoActivityModule(new VideoActivityModule(this))
                .build();

        // Fills the injected fields; from here on _ClipManager and _Tracker are usable.
        _Component.inject(this);

        _FaceClient = new FaceDetectClient();

        // The theme is applied before the layout is inflated on the next line so the inflated
        // views pick it up.
        _SessionClient.getUISettings().applyTheme(this);

        FontUtil.applyFontByContentView(this, R.layout.activity_qupai_video);
        // After recreation the URI is restored only if onSaveInstanceState stored one, and the
        // mode is restored so the listener's setCurrent sees an unchanged mode and leaves the
        // fragment the framework restored in place.
        if (savedInstanceState != null) {
            String uri = savedInstanceState.getString(INSTANCE_STATE_KEY_PROJECT_URI);
            if (uri != null) _ClipManager.setProjectUri(Uri.parse(uri));

            _CurrentUIMode = (UIMode) savedInstanceState.getSerializable(UIMode.class.getName());

        } else {
            // Fresh start: the project comes from the intent data that Request.marshall filled.
            _ClipManager.setProjectUri(getIntent().getData());
        }

        super.onCreate(savedInstanceState);
        // Registered after super.onCreate; onResume also calls the same listener directly.
        _ClipManager.addOnChangeListener(_OnProjectChangeListener);
        _FaceClient.onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        _ClipManager.setProjectUri(intent.getData());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a saved project's URI is kept; for an unsaved one onCreate sets no URI after
        // recreation.
        if (_ClipManager.isSaved()) {
            Uri uri = _ClipManager.getProjectUri();
            if (uri != null) outState.putString(INSTANCE_STATE_KEY_PROJECT_URI, uri.toString());
        }

        outState.putSerializable(UIMode.class.getName(), _CurrentUIMode);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ImmersiveSupport.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();

        _Tracker.onResume();

        // Re-runs the mode choice on every resume; a null project makes the listener create one
        // and show the recorder.
        _OnProjectChangeListener.onChange(_ClipManager, _ClipManager.getProject());
    }

    @Override
    protected void onPause() {
        _Tracker.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        _PMClient.release();
        _FaceClient.onDestroy(this);
        super.onDestroy();
    }

    private boolean _EditorCreated;
    private FaceDetectClient _FaceClient;

    @Override
    public void onBackPressed() {

        FragmentManager fm = getFragmentManager();
        Fragment old_fragment = fm.findFragmentById(R.id.view_root);

        // Precondition: the root fragment exists and implements VideoSessionPage, otherwise the
        // cast or the switch throws.
        switch (((VideoSessionPage)old_fragment).getPageMode()) {
            case RECORDER:
                _ClipManager.setUIMode(UIMode.RECORDER);

                if (old_fragment instanceof VideoRecordFragment) {
                    ((VideoRecordFragment) old_fragment).onBackPressed(true);
                }

                // A ready, non-empty project asks for confirmation first; otherwise the project is
                // abandoned if saved or removed if not, and the activity closes.
                if (_ClipManager.isReady() && ! _ClipManager.isEmpty()) {
                    showQuitConfirmDialogFragment();
                } else {
                    if(_ClipManager.isSaved()){
                        _ClipManager.abandonProject();
                    }else {
                        _ClipManager.removeProject();
                    }
                    _Tracker.track(R.id.qupai_event_record_quit);
                    super.onBackPressed();
                }
                break;

            case EDITOR:
                if (old_fragment instanceof VideoEditFragment2) {

                    VideoEditFragment2 editor = (VideoEditFragment2) old_fragment;
                    editor.onBackPressed();

                    // Back from the editor returns to the recorder instead of leaving the
                    // activity.
                    setCurrent(UIMode.RECORDER);

                } else {
                    super.onBackPressed();
                }
                break;

            default:
                super.onBackPressed();
        }
    }

    public ProjectConnection getClipManager() {
        return _ClipManager;
    }

    public FaceDetectClient getFaceClient(){
        return _FaceClient;
    }

    public SharedPreferences getSharedPrefs() { return _Component.getSharedPreferences(); }

    /**
     * Routing: from the recorder with an editor, a project needing a preview renders a thumbnail,
     * otherwise it is saved in editor mode and the editor opens at once; from the recorder without
     * an editor, or from the editor, the video and thumbnail are exported; any other fragment does
     * nothing.
     */
    public void onForward(Fragment fragment) {
        RenderRequest request = new RenderProgressActivity.Request(_Request)
                .setProject(_ClipManager.getProjectUri());

        int request_code;
        if (fragment instanceof VideoRecordFragment) {

            if (_UISettings.hasEditor()) {
                if (_ClipManager.getProject().getGeneratePreview()) {
                    request_code = REQUEST_CODE_RENDER_THUMBNAIL;
                    request.renderPreviewThumbnail();

                } else {
                    _ClipManager.saveProject(UIMode.EDITOR);
                    setCurrent(UIMode.EDITOR);
                    return;
                }
            } else {
                request_code = REQUEST_CODE_RENDER;
                request.renderExportVideo()
                        .renderExportThumbnail();
            }
        } else if (fragment instanceof VideoEditFragment2) {
            request_code = REQUEST_CODE_RENDER;
            request.renderExportVideo()
                    .renderExportThumbnail();

        } else {
            return;
        }

        request.startForResult(this, request_code);
    }

    public void setProjectUri(Uri uri) {
        _ClipManager.setProjectUri(uri);
    }

    /**
     * Picks the mode from the project: null creates a new project and shows the recorder;
     * recorder-mode config or a pending preview keeps the recorder; anything else opens the
     * editor.
     */
    private final ProjectConnection.OnChangeListener _OnProjectChangeListener = new ProjectConnection.OnChangeListener() {

        @Override
        public void onChange(ProjectConnection pc, Project p) {

            if (p == null) {
                pc.createNewProject();
                setCurrent(UIMode.RECORDER);
                return;

            } else if (p.getUIConfig().isRecorderMode() || p.getGeneratePreview()) {
                setCurrent(UIMode.RECORDER);
                return;
            }

            setCurrent(UIMode.EDITOR);
        }
    };

    private void setCurrent(UIMode mode) {
        setCurrent(mode, false);
    }

    private void setCurrent(UIMode mode,boolean openDraft) {
        // The early return keeps repeated listener calls, such as one on every resume, from
        // rebuilding the shown fragment.
        if (mode == _CurrentUIMode) return;

        FragmentManager fm = getFragmentManager();

        Fragment new_fragment;

        switch (mode) {
            case EDITOR:

                _ClipManager.setUIMode(UIMode.EDITOR);

                VideoEditFragment2.Builder builder = new VideoEditFragment2.Builder();

                // Default actions go only to the first editor built by this activity instance; the
                // flag is not saved, so a recreated activity starts with it false again.
                if ( ! _EditorCreated) {
                    _EditorCreated = true;

                    int mv_id = _Request.getDefaultMV();
                    if (mv_id >= 0) {
                        builder.addAction(EditorAction.useMVString(mv_id));
                        builder.addAction(EditorAction.scrollToMVString(mv_id));
                    }

                    int diy_overlay_group_id = _Request.getDefaultDIYOverlayGroup();
                    if (diy_overlay_group_id >= 0) {
                        builder.addAction(EditorAction.scrollToDIYOverlayGroupString(diy_overlay_group_id));
                    }

                    UIEditorPage page = null;
                    // The page switch needs an id above 0 while the actions above need 0 or more:
                    // mv_id 0 adds use and scroll actions without a page switch, mv_id 5 also
                    // switches to MV; with no MV, group 200 selects CAPTION and group 7 selects
                    // DIY_ANIMATION.
                    if (mv_id > 0) {
                        page = UIEditorPage.MV;
                    } else if (diy_overlay_group_id > 0) {
                        // group 200 holds the captions
                        if (diy_overlay_group_id == 200) {
                            page = UIEditorPage.CAPTION;
                        } else {
                            page = UIEditorPage.DIY_ANIMATION;
                        }
                    }

                    if (page != null) {
                        builder.addAction(EditorAction.switchPageString(page));
                    }
                }

                new_fragment = builder.build();
                break;

            case RECORDER:

                _ClipManager.setUIMode(UIMode.RECORDER);

                new_fragment = new VideoRecordFragment();
                break;

            default:
                throw new IllegalArgumentException("invalid ui mode: " + mode);
        }

        // The mode is recorded before the commit; commitAllowingStateLoss lets the swap run even
        // after state was saved, as when it is triggered from onActivityResult.
        _CurrentUIMode = mode;

        fm.beginTransaction()
                .replace(R.id.view_root, new_fragment, null).commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Views get the event first and their result is returned unchanged; only ACTION_DOWN is
        // also passed to the shown fragment.
        boolean result = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                FragmentManager fm = getFragmentManager();
                Fragment fragment = fm.findFragmentById(R.id.view_root);
                if (fragment instanceof VideoRecordFragment) {
                    ( (VideoRecordFragment)fragment).onTouch();

                } else if (fragment instanceof VideoEditFragment2) {
                    ((VideoEditFragment2) fragment).onTouch(ev);
                }
            }
        }

        return result;
    }

    public void finishActivityWithResult(int resultCode, Intent data){
        // Started for a result: hand the result back and finish. Otherwise the data intent is sent
        // to the parent activity named in the manifest, and CLEAR_TOP with SINGLE_TOP brings an
        // existing instance forward; this branch needs non-null data.
        if (getCallingActivity() != null) {
            setResult(resultCode, data);
            finish();

        } else {
            String parent_activity_name = NavUtils.getParentActivityName(this);
            if (parent_activity_name == null)
                Log.w(TAG, "parent activity not found, result will not be delivered.");
            else {
                ComponentName name = new ComponentName(this, parent_activity_name);
                data.setComponent(name);
                data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(data);

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_QUIT_CONFIRM:
                switch (resultCode) {
                    // RESULT_OK is -1, the same value as DialogInterface.BUTTON_POSITIVE, so this
                    // case is the dialog's quit button; neutral is retake, which abandons but
                    // stays open, and cancel matches no case.
                    case RESULT_OK:
                        _Tracker.track(R.id.qupai_event_record_abandon);

                        getClipManager().abandonProject();
                        finish();

                        _FaceClient.clearFacesWrapperList();
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        _Tracker.track(R.id.qupai_event_record_retake);

                        getClipManager().abandonProject();

                        _FaceClient.clearFacesWrapperList();
                        break;
                }
                break;

            case REQUEST_CODE_RENDER_THUMBNAIL:
                switch (resultCode){
                    case RESULT_OK:
                        // Clearing the preview flag removes one of the two conditions that keep
                        // the listener on the recorder.
                        _ClipManager.getProject().setGeneratePreview(false);
                        _ClipManager.saveProject(UIMode.EDITOR);
                        break;
                }
                break;

            case REQUEST_CODE_RENDER:
                switch (resultCode){
                    case RESULT_OK:

                        // The next intent is read from the launching intent's extras; the render
                        // result is redirected to its component with its extras merged and started
                        // for the publish code, and without it the render result is returned
                        // directly.
                        Bundle next_extra = getIntent().getExtras();
                        Intent next_intent = (Intent) (next_extra == null ? null : next_extra.get(KEY_NEXT));
                        if (next_intent != null) {
                            data.setComponent(next_intent.getComponent());
                            data.putExtras(next_intent);
                            data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            startActivityForResult(data, REQUEST_CODE_PUBLISH);

                        } else {
                            setResult(RESULT_OK, data);
                            finish();
                        }

                        break;
                }
                break;

            case REQUEST_CODE_PUBLISH:
                switch (resultCode){
                    case RESULT_OK:
                        // Only a successful publish closes this page and delivers its data onward.
                        finishActivityWithResult(RESULT_OK, data);
                        break;
                }
                break;
        }
    }

    private void showQuitConfirmDialogFragment() {
        // Quit, cancel and reset map to the positive, negative and neutral buttons that
        // onActivityResult handles under the quit code.
        Fragment d = new AlertDialogFragment.Builder()
                .setMessage(R.string.qupai_dlg_record_abandon_message)
                .setPositive(R.string.qupai_dlg_record_abandon_quit)
                .setNegative(R.string.qupai_dlg_button_cancel)
                .setNeutral(R.string.qupai_dlg_record_abandon_reset)
                .get();

        // Only the request code is set here; the dialog is added without a container view.
        d.setTargetFragment(null, REQUEST_CODE_QUIT_CONFIRM);

        getFragmentManager().beginTransaction().add(d, null).commit();
    }

    /**
     * Passes the quit flag to the recorder fragment if it is the one shown; other fragments are
     * left alone.
     */
    private void closeQuitStatus(boolean quitStatus){
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.view_root);
        if (fragment instanceof VideoRecordFragment) {
            VideoRecordFragment ve = (VideoRecordFragment)fragment;
            ve.onBackPressed(quitStatus);
        }
    }
}
