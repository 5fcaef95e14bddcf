/*
 * Hosts a photo capture screen and a photo editing screen in one activity, swapping a
 * PhotoFragment or a PhotoEditFragment into view_root as the project's UI mode changes. onCreate
 * resolves the session request, builds the injection component and injects the project connection,
 * tracker and settings. It then points the connection at a project URI taken from saved state or
 * from the launching intent. A change listener, also run on every onResume, picks the recorder or
 * editor screen from the project. Moving forward either saves the project and opens the editor or
 * starts a render activity, whose result is passed to an optional next intent or becomes this
 * activity's result.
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
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.duanqu.qupai.android.app.OnActivityResult;
import com.duanqu.qupai.dialog.AlertDialogFragment;
import com.duanqu.qupai.editor.EditorAction;
import com.duanqu.qupai.editor.PhotoEditFragment;
import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.SessionPage;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.face.faceplusplus.ImageFaceDetectTask;
import com.duanqu.qupai.photo.PhotoFragment;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.ui.crop.ImageCropActivity;
import com.duanqu.qupai.ui.render.RenderProgressActivity;
import com.duanqu.qupai.ui.render.RenderRequest;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.view.ImmersiveSupport;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class PhotoActivity extends Activity implements OnActivityResult,SessionPage{

    /**
     * Extra key under which the launching intent carries the intent to start after a successful
     * render; Request.marshall writes it and onActivityResult reads it back.
     */
    public static final String ACTION_COMPLETION = "com.duanqu.qupai.VideoActivity.ACTION_COMPLETION";
    public static final String KEY_NEXT = "KEY_NEXT";
    private static final String KEY_UID = "UID";
    @SuppressWarnings("unused")
    private static final String TAG = "VideoActivity";
    public static String PREF_RES_TIPS_NAME = "AppGlobalSetting";

    /**
     * Request codes that onActivityResult switches on; the quit-confirm code is also set as the
     * quit dialog's target request code.
     */
    private static final int REQUEST_CODE_QUIT_CONFIRM      = 1;
    private static final int REQUEST_CODE_RENDER_THUMBNAIL = 2;
    private static final int REQUEST_CODE_RENDER           = 3;
    private static final int REQUEST_CODE_PUBLISH          = 4;
    private static final int REQUEST_CODE_START_CONFIRM    = 5;
    /**
     * Saved-state key for the project URI, written only when the project has been saved.
     */
    private static final String INSTANCE_STATE_KEY_PROJECT_URI = "KEY_PROJECT_URI";
    private VideoActivityComponent _Component;

    UISettings _UISettings;

    ProjectConnection       _ClipManager;
    WorkspaceClient         _PMClient;
    /**
     * Mode whose fragment is currently shown; it is null until the first setCurrent, so the first
     * call always installs a fragment.
     */
    private UIMode          _CurrentUIMode = null;
    /**
     * Set on the first switch to the editor, so the request's default overlay actions are added to
     * only the first editor fragment built by this activity instance.
     */
    private boolean         _EditorCreated;

    /**
     * Maps project state to a screen: a null project gets a new project and the recorder, a
     * project configured for recorder mode gets the recorder, and any other project gets the
     * editor. Because setCurrent ignores the mode already shown, running this again from onResume
     * does not rebuild the fragment.
     */
    private final ProjectConnection.OnChangeListener _OnProjectChangeListener = new ProjectConnection.OnChangeListener() {
        public void onChange(ProjectConnection pc, Project p) {
            if(null==p){
                pc.createNewProject(1);
                setCurrent(UIMode.RECORDER);
            }else if (p.getUIConfig().isRecorderMode()) {
                setCurrent(UIMode.RECORDER);
            }else{
                setCurrent(UIMode.EDITOR);
            }
        }
    };

    VideoSessionClient _SessionClient;
    VideoActivityTracker _Tracker;
    Request _Request;
    /**
     * When true, back from the editor offers the crop screen or reopens capture with the gallery
     * flag, instead of abandoning and returning to capture.
     */
    private boolean isPhotoFromDraft;
    public VideoActivityComponent getComponent(){
        return _Component;
    }

    public SessionPageRequest getPageRequest() {
        return _Request;
    }

    public boolean isPhotoFromDraft() {
        return isPhotoFromDraft;
    }

    public void setIsPhotoFromDraft(boolean isPhotoFromDraft) {
        this.isPhotoFromDraft = isPhotoFromDraft;
    }

    private ImageFaceDetectTask _FaceClient;
    public ImageFaceDetectTask getFaceClient(){
        return _FaceClient;
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        ImmersiveSupport.attachBaseContext(this, newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session client and component must exist before inject, and inject must run before
        // _ClipManager is used below.
        _Request = (Request) SessionPageRequest.from(this);
        _SessionClient=_Request.getVideoSessionClient(this);
        _Component= DaggerVideoActivityComponent.builder().videoSessionClient(_SessionClient)
                .videoActivityModule(new VideoActivityModule(this)).build();

        _Component.inject(this);

        _SessionClient.getUISettings().applyTheme(this);
        FontUtil.applyFontByContentView(this, R.layout.activity_qupai_video);

        // After recreation, only a saved project URI is restored, and it opens in editor mode; a
        // fresh start takes the URI from the launching intent's data.
        if(null!=savedInstanceState){
            String uri=savedInstanceState.getString(INSTANCE_STATE_KEY_PROJECT_URI);
            if(null!=uri){
                _ClipManager.setProjectUri(Uri.parse(uri), UIMode.EDITOR);
            }
        }else {
            _ClipManager.setProjectUri(getIntent().getData());
        }
        // super.onCreate runs only after the project connection has been pointed at its project.
        super.onCreate(savedInstanceState);

        _FaceClient=new ImageFaceDetectTask();

        // Registered last, so the setProjectUri calls above run before the listener is attached;
        // onResume applies the current project state explicitly.
        _ClipManager.addOnChangeListener(_OnProjectChangeListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A repeat launch that reaches this instance reopens the connection on the new intent's
        // URI in editor mode.
        _ClipManager.setProjectUri(intent.getData(), UIMode.EDITOR);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a saved project's URI is kept, so an unsaved project is not reopened after
        // recreation.
        if(_ClipManager.isSaved()){
            Uri uri= _ClipManager.getProjectUri();
            if(null!=uri){
                outState.putString(INSTANCE_STATE_KEY_PROJECT_URI,uri.toString());
            }
        }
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
        // Re-applies the project state on every resume, so returning from another activity shows
        // the screen matching the project's current mode.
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
        _FaceClient.dispose();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back action depends on the page mode reported by the fragment in view_root.
        FragmentManager fm = getFragmentManager();
        Fragment old_fragment = fm.findFragmentById(R.id.view_root);
        switch (((VideoSessionPage) old_fragment).getPageMode()) {
            case EDITOR:
                if (old_fragment instanceof PhotoEditFragment) {
                    PhotoEditFragment editor = (PhotoEditFragment) old_fragment;
                // A photo not opened from a draft leaves the editor, abandons the project and
                // returns to capture.
                if (!isPhotoFromDraft()) {
                    editor.onBackPressed();
                    _ClipManager.abandonProject();
                    setCurrent(UIMode.RECORDER);
                } else {
                    // For a draft, a croppable project opens the crop screen from the editor
                    // fragment with request code 8, saving the crop over the project's photo file.
                    // Otherwise it returns to capture with the gallery flag set and abandons the
                    // project.
                    if (_ClipManager.isCouldCrop()) {
                        String cropPath = _ClipManager.getProject().getCropPhotoPath();
                        String savePath = _ClipManager.getProject().getPhotoFile().getPath();
                        new ImageCropActivity.Launcher().setCropImagePath(cropPath).setSaveImagePath(savePath).start(editor, 8);
                    } else {
                        editor.onBackPressed();
                        setCurrent(UIMode.RECORDER, true);
                        _ClipManager.abandonProject();
                    }
                }
            } else
                super.onBackPressed();
            break;
            case RECORDER:
            case Photo:
                // On capture pages, a ready, non-empty project leads only to the quit confirmation
                // (when the capture fragment is shown), and the activity stays open. Otherwise a
                // saved project is abandoned, an unsaved one is removed, the quit is tracked and
                // the activity closes.
                _ClipManager.setUIMode(UIMode.RECORDER);
                if (_ClipManager.isReady() && !_ClipManager.isEmpty()) {
                    if (old_fragment instanceof PhotoFragment){
                        showQuitConfirmDialogFragment();
                }
            }else{
                if (_ClipManager.isSaved()) {
                    _ClipManager.abandonProject();
                } else {
                    _ClipManager.removeProject();
                }
                _Tracker.track(R.id.qupai_event_record_quit);
                super.onBackPressed();
            }
        break;
            default:
                super.onBackPressed();
        }
    }

    public ProjectConnection getClipManager(){
        return _ClipManager;
    }

    public SharedPreferences getSharedPrefs(){
        return _Component.getSharedPreferences();
    }

    /**
     * Called when a page moves forward. From capture with an editor enabled, the project is saved
     * in editor mode and the editor is shown without rendering. Without an editor, capture renders
     * the export video and thumbnail directly. From the editor, the outputs depend on the
     * overlays, and any other fragment is ignored.
     */
    public void onForward(Fragment fragment) {

        // Built before the branch, using the project URI current at this point.
        RenderRequest request= new RenderProgressActivity.Request(_Request).setProject(_ClipManager.getProjectUri());
        int request_code;
        if ((fragment instanceof PhotoFragment)) {
            if(_UISettings.hasEditor()){
                _ClipManager.saveProject(UIMode.EDITOR);
                setCurrent(UIMode.EDITOR);
                return;
            }
            request_code=REQUEST_CODE_RENDER;
            request.renderExportVideo().renderExportThumbnail();
        } else if(fragment instanceof PhotoEditFragment){
            request_code = REQUEST_CODE_RENDER;
            generateRenderMode(request,_ClipManager.getProject().getDIYOverlays());
        }else{
            return ;
        }
        request.startForResult(this, request_code);
    }

    /**
     * Video export is requested only if some overlay has isTextOnly false. For example, overlays
     * [text, sticker] yield video, export thumbnail and share thumbnail, while text-only overlays,
     * or none, yield just the two thumbnails.
     */
    private void generateRenderMode(RenderRequest request, List<DIYOverlayDescriptor> overlays){
        for(DIYOverlayDescriptor dd:overlays){
            if(!dd.isTextOnly){
                request.renderExportVideo().renderExportThumbnail().renderShareThumbnail();
                return ;
            }
        }
        request.renderExportThumbnail().renderShareThumbnail();
    }

    private void setCurrent(UIMode mode) {
        setCurrent(mode, false);
    }

    /**
     * Does nothing when the mode is already shown, so openDraft then has no effect. Otherwise it
     * builds the fragment, records the mode and replaces view_root with commitAllowingStateLoss,
     * which does not throw if the activity's state has already been saved.
     */
    private void setCurrent(UIMode mode, final boolean openDraft) {
        if (mode != _CurrentUIMode) {
            final Fragment new_fragment;
            FragmentManager fm = getFragmentManager();

            switch (mode) {
                case RECORDER:
                    _ClipManager.setUIMode(UIMode.RECORDER);

                    new_fragment = new PhotoFragment();
                    Bundle b = new Bundle();
                    // The capture fragment receives openDraft as its isOpenGallery argument.
                    b.putBoolean("isOpenGallery", openDraft);
                    new_fragment.setArguments(b);
                    break;

                case EDITOR:
                    _ClipManager.setUIMode(UIMode.EDITOR);

                    PhotoEditFragment.Builder builder=new PhotoEditFragment.Builder();
                    if(!_EditorCreated){
                        _EditorCreated = true;
                        // The request's default group is -1 unless set. A value of 0 or more
                        // scrolls to that group, and a positive value also switches page: 200
                        // opens the caption page and any other positive value opens the DIY
                        // animation page, so 0 scrolls without switching.
                        int diy_overlay_group_id = _Request.getDefaultDIYOverlayGroup();

                        if(diy_overlay_group_id >= 0){
                            builder.addAction(EditorAction.scrollToDIYOverlayGroupString(diy_overlay_group_id));
                        }

                        UIEditorPage page = null;
                        if(diy_overlay_group_id > 0){
                            if(diy_overlay_group_id == 200){
                                page = UIEditorPage.CAPTION;
                            }else{
                                page = UIEditorPage.DIY_ANIMATION;
                            }
                        }
                        if(page != null){
                            builder.addAction(EditorAction.switchPageString(page));
                        }
                    }
                    // Preloads the photo through the image loader at the last clip's size without
                    // scaling. The post-processor applies the first clip's display matrix, crops
                    // the result to the canvas size and hands it to face detection.
                    final File photo=_ClipManager.getProject().getPhotoFile();
                    DisplayImageOptions options=new DisplayImageOptions.Builder()
                            .imageScaleType(ImageScaleType.NONE)
                            .postProcessor(new BitmapProcessor() {
                                @Override
                                public Bitmap process(Bitmap bitmap) {
                                    Matrix m = _ClipManager.getProject().getPrimaryTrack().getClip(0).getDisplayMatrix();
                                    int cw = _ClipManager.getProject().getCanvasWidth();
                                    int ch = _ClipManager.getProject().getCanvasHeight();
                                    Bitmap b=bitmap;
                                    // A missing or identity matrix skips the transform and the
                                    // crop. An intermediate bitmap is recycled only when
                                    // createBitmap returned a new object, since createBitmap can
                                    // return its source unchanged.
                                    if(null!=m && !m.isIdentity()){
                                        Bitmap zb =  Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true);
                                        if(!zb.equals(bitmap))
                                            bitmap.recycle();
                                        RectF t=new RectF(0.0F,0.0F,cw,ch);
                                        m.mapRect(t);
                                        // createBitmap throws IllegalArgumentException unless the
                                        // transformed bitmap is at least cw by ch.
                                        b=Bitmap.createBitmap(zb,0,0, cw, ch);
                                        if(!b.equals(zb))
                                            zb.recycle();
                                    }
                                    // Face detection writes to the photo path plus ".facePP" and
                                    // runs on the same bitmap returned to the loader.
                                    _FaceClient.setOutputUrl(photo + ".facePP");
                                    _FaceClient.detect(b);
                                    return b;
                                }
                            })
                            .build();
                    int width = _ClipManager.getProject().getPrimaryTrack().getLastClip().width;
                    int height = _ClipManager.getProject().getPrimaryTrack().getLastClip().height;
                    // The listener ignores the loaded bitmap, so this load serves the
                    // post-processor's transform and face detection.
                    ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(photo.getPath()), new ImageSize(width, height), options, new SimpleImageLoadingListener());
                    new_fragment = builder.build();
                    break;

                default:
                    throw new IllegalArgumentException("invalid ui mode: " + mode);

            }
            _CurrentUIMode = mode;
            fm.beginTransaction().replace(R.id.view_root, new_fragment, null).commitAllowingStateLoss();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Views receive the touch first. On each ACTION_DOWN the shown fragment is then notified,
        // and the editor receives the event itself.
        boolean result=super.dispatchTouchEvent(ev);
        if(ev.getActionMasked()== MotionEvent.ACTION_DOWN){
            Fragment fragment= getFragmentManager().findFragmentById(R.id.view_root);
            if(fragment instanceof PhotoFragment){
                ((PhotoFragment)fragment).onTouch();
            }
            if(fragment instanceof  PhotoEditFragment){
                ((PhotoEditFragment)fragment).onTouch(ev);
            }
        }
        return result;
    }

    /**
     * When started for a result, the result goes back to the caller. Otherwise the intent is sent
     * to the manifest's parent activity with CLEAR_TOP and SINGLE_TOP, so an existing parent
     * instance is brought forward to receive it. With no parent declared, only a warning is
     * logged.
     */
    public void finishActivityWithResult(int resultCode, Intent intent) {
        if (getCallingActivity() != null) {
            setResult(resultCode, intent);
            finish();
        } else {
            final String parent_activity_name = NavUtils.getParentActivityName(this);
            if (parent_activity_name == null) {
                Log.w(TAG, "parent activity not found, result will not be delivered.");
            } else {
                final ComponentName name = new ComponentName(this, parent_activity_name);
                intent.setComponent(name);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_QUIT_CONFIRM:
                switch (resultCode) {
                    // Neutral (reset) abandons the project and keeps the activity open; positive
                    // (quit) abandons it and finishes; any other result does nothing.
                    case DialogInterface.BUTTON_NEUTRAL:
                        _Tracker.track(R.id.qupai_event_record_retake);
                        getClipManager().abandonProject();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        _Tracker.track(R.id.qupai_event_record_abandon);
                        getClipManager().abandonProject();
                        finish();
                        break;
                    default:
                        break;
                }
                break;

            // A successful thumbnail render clears the preview flag and saves the project in
            // editor mode.
            case REQUEST_CODE_RENDER_THUMBNAIL:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        _ClipManager.getProject().setGeneratePreview(false);
                        _ClipManager.saveProject(UIMode.EDITOR);
                        break;
                    default:
                        break;
                }
                break;

            // After a successful render, a next intent from the launching extras gets the render
            // data, the next intent's target and extras, and the two flags, and is started for a
            // publish result. Without a next intent, the render data becomes this activity's
            // result.
            case REQUEST_CODE_RENDER:
                if (resultCode==Activity.RESULT_OK) {
                    Bundle extras=getIntent().getExtras();
                    Intent next = (Intent) (null== extras?null:extras.get(KEY_NEXT));
                    if(null!= next){
                        data.setComponent(next.getComponent());
                        data.putExtras(next);
                        data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(data, REQUEST_CODE_PUBLISH);
                    }else{
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
                break;
            // Only a successful publish ends this activity, through finishActivityWithResult.
            case REQUEST_CODE_PUBLISH:
                if (resultCode == Activity.RESULT_OK) {
                    finishActivityWithResult(Activity.RESULT_OK, data);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Offers quit, cancel and reset; the chosen button is handled in onActivityResult under
     * REQUEST_CODE_QUIT_CONFIRM.
     */
    private void showQuitConfirmDialogFragment(){
        final Fragment dlg = new AlertDialogFragment.Builder()
                .setMessage(R.string.qupai_dlg_record_abandon_message)
                .setPositive(R.string.qupai_dlg_record_abandon_quit)
                .setNegative(R.string.qupai_dlg_button_cancel)
                .setNeutral(R.string.qupai_dlg_record_abandon_reset)
                .get();

        dlg.setTargetFragment(null, REQUEST_CODE_QUIT_CONFIRM);
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().add(dlg, null).commit();
    }


    /**
     * Launch parameters for this activity. marshall and unmarshall carry only the project URI (as
     * intent data) and the next intent (under KEY_NEXT); the default overlay group is not among
     * them.
     */
    public static final class Request extends SessionPageRequest {

        public Request(SessionPageRequest original) {
            super(original);
        }

        public Request(SessionClientFactory factory, Serializable data) {
            super(factory, data);
        }

        private transient Intent _NextIntent;
        private transient Uri _ProjectUri;
        /**
         * -1 means no default group, so the editor adds neither a scroll nor a page-switch action.
         */
        private int _DefaultDIYOverlayGroup = -1;

        public Request setNextIntent(Intent intent) {
            _NextIntent = intent;

            return this;
        }

        public Request setProjectUri(Uri uri) {
            _ProjectUri = uri;

            return this;
        }


        int getDefaultDIYOverlayGroup(){
            return _DefaultDIYOverlayGroup;
        }

        public Request setDefaultDIYOverlayGroup(int id) {
            _DefaultDIYOverlayGroup = id;

            return this;
        }


        /**
         * Writes the project URI as the intent data, which onCreate passes to setProjectUri on a
         * fresh start.
         */
        @Override
        protected void marshall(Intent intent) {
            super.marshall(intent);

            intent.setData(_ProjectUri);
            intent.putExtra(KEY_NEXT, _NextIntent);
        }

        @Override
        protected void unmarshall(Intent intent) {
            super.unmarshall(intent);

            _ProjectUri = intent.getData();
            _NextIntent = intent.getParcelableExtra(KEY_NEXT);
        }
    }
}
