/*
 * Hosts two tabs in one screen: a drafts list and a video or photo importer. The intent's type
 * extra chooses between video and photo. Both fragments are added in onCreate, but the tab strip
 * stays invisible until each fragment has reported through the Host and VideoListener callbacks.
 * initializeTabsPossible then chooses the first tab from the extras, the UI settings and the two
 * last-modified timestamps. Choosing a draft, or getting a result back from trimming, calls
 * onProjectSelected. That starts the video or photo editor and finishes this activity. Dagger
 * injects the tracker, project connection and UI settings before super.onCreate runs.
 */
package com.duanqu.qupai;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.editor.ImportVideoFragment;
import com.duanqu.qupai.editor.ProjectExplorerFragment;
import com.duanqu.qupai.engine.session.SessionPage;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.trim.VideoInfoBean;
import com.duanqu.qupai.trim.VideoTrimActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.view.ImmersiveSupport;

import javax.inject.Inject;

public class DraftsActivity extends Activity implements ImportVideoFragment.VideoListener, ProjectExplorerFragment.Host, SessionPage {

    /**
     * Wraps the incoming session request unchanged, so that SessionPageRequest.from can rebuild it
     * as this page's own type in onCreate.
     */
    public static class Request extends SessionPageRequest {

        public Request(SessionPageRequest original) {
            super(original);
        }
    }
    private static final String TAG = "DraftsActivity";

    /**
     * When true, the importer tab opens first whenever an importer exists, whatever the timestamps
     * say.
     */
    public static final String KEY_SHOW_VIDEO_ID = "is_show_video_first";
    /**
     * 1 opens the photo editor, and any other value, including a missing extra read as 0, opens
     * the video editor. Only 0 allows trimming of imported items.
     */
    public static final String KEY_TYPE = "project_type";
    /**
     * REQUEST_CODE_IMAGE_PICK and REQUEST_CODE_PICK are both handled in onActivityResult.
     */
    public static final int REQUEST_CODE_IMAGE_PICK = 5;
    public static final int REQUEST_CODE_PICK = 1;
    public static final int REQUEST_CODE_CROP = 3;
    /** import request code*/
    private static final int REQUEST_CODE_IMPORT = 2;

    @Inject
    Tracker _Tracker;
    @Inject
    ProjectConnection _ClipManager;
    @Inject
    UISettings _UISettings;
    /**
     * Set in onCreate from the launching intent, and passed on to every page this activity starts.
     */
    Request _Request;
    private DraftsActivityComponent _Component;

    @Override
    public SessionPageRequest getPageRequest() {
        return _Request;
    }

    /**
     * Opens the video drafts with the importer first (the home screen's import entry).
     */
    public static void launch(Activity activity) {
        // The extra set here makes isShowVideo return true, so the importer tab is shown first.
        Intent intent = new Request(VideoSessionRequests.videoRequest()).toIntent(activity);
        intent.putExtra(KEY_SHOW_VIDEO_ID, true);
        activity.startActivity(intent);
    }

    public DraftsActivityComponent getComponent() {
        return _Component;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        ImmersiveSupport.attachBaseContext(this, newBase);
    }

    /**
     * 获取焦点改变系统UI的显示
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ImmersiveSupport.onWindowFocusChanged(this, hasFocus);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast depends on the intent having been built from a Request of this class.
        _Request = (Request)SessionPageRequest.from(this);
        VideoSessionClient comp = _Request.getVideoSessionClient(this);

        // The theme is applied before super.onCreate and before any view is inflated, so it takes
        // effect on this activity's layout.
        comp.getUISettings().applyTheme(this);

        // The component needs both the session client and a module that holds this activity,
        // because the workspace is created against this activity.
        _Component = DaggerDraftsActivityComponent.builder()
                .videoSessionClient(comp)
                .draftsActivityModule(new DraftsActivityModule(this))
                .build();

        // Injection runs before super.onCreate, so the fields are already set if the framework
        // recreates saved fragments during that call.
        _Component.inject(this);
        super.onCreate(savedInstanceState);

        FontUtil.applyFontByContentView(this, R.layout.activity_qupai_drafts_video);
        View actionbar_view = findViewById(R.id.action_bar);
        initView(actionbar_view);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        _TabWidget = (TabWidget)findViewById(android.R.id.tabs);
        // The tabs stay hidden until both lists are ready, so the user never sees a tab pick that
        // is about to change.
        _TabWidget.setVisibility(View.INVISIBLE);

        int type = getIntent().getIntExtra(KEY_TYPE, 0);
        addProjectExplorerFragment(type);

        addImporterFragment(type);

        if (!_UISettings.hasImporter()) {
            // 只有草稿，则直接显示
            TextView txt_title = (TextView) findViewById(R.id.draft_title);
            txt_title.setText(R.string.qupai_gallery_tab_title_draft);

        }

    }
    private ProjectExplorerFragment draftFragment;

    private void addProjectExplorerFragment(int type) {

        // After recreation the fragment manager already holds the saved fragment. Adding one only
        // when none is found prevents a duplicate in the same container.
        draftFragment = (ProjectExplorerFragment)getFragmentManager().findFragmentById(R.id.draft_tab);
        if(draftFragment == null) {
            draftFragment = ProjectExplorerFragment.create(type);
            getFragmentManager().beginTransaction().add(R.id.draft_tab, draftFragment).commit();
        }

        // Starts as not visible. setFragment later marks whichever tab is chosen as visible, and
        // the Next button reads this hint.
        draftFragment.setUserVisibleHint(false);
        addFragment(R.string.qupai_gallery_tab_title_draft, R.id.draft_tab);
    }

    private ImportVideoFragment videoFragment;

    private void addImporterFragment(int type) {

        videoFragment = (ImportVideoFragment)getFragmentManager().findFragmentById(R.id.video_tab);
        if(videoFragment == null) {
            videoFragment = ImportVideoFragment.create(type);

            getFragmentManager().beginTransaction().add(R.id.video_tab, videoFragment).commit();
        }

        videoFragment.setUserVisibleHint(false);
        // Type 0 gives the importer tab the video title, and any other type gives it the photo
        // title.
        addFragment(type == 0 ? R.string.qupai_gallery_tab_title_import_video : R.string.qupai_gallery_tab_title_import_photo, R.id.video_tab); // 相册
    }

    private boolean isShowVideo() {
        return getIntent().getBooleanExtra(KEY_SHOW_VIDEO_ID, false);
    }

    private TabHost tabHost;
    private TabWidget _TabWidget;
    private ImageView closeBtn;
    private ImageView nextBtn;

    private void initView(View actionbar_view) {
        closeBtn = (ImageView) actionbar_view.findViewById(R.id.draft_closeBtn);
        closeBtn.setOnClickListener(_CloseButtonOnClicListener);
        nextBtn = (ImageView) actionbar_view.findViewById(R.id.draft_nextBtn);
        nextBtn.setOnClickListener(_NextButtonOnClickListener);

        // Stays disabled until the importer calls onSortComplete.
        nextBtn.setEnabled(false);
    }

    private void addFragment(int title_id, int tab_id) {

        View tab_view = FontUtil.applyFontByInflate(this, R.layout.tab_widget_qupai_drafts, null, false);
        TextView tab_title = (TextView) tab_view.findViewById(R.id.title);
        tab_title.setText(title_id);

        // The tab's tag is its title text, and _OnTabChangeListener compares the tag against the
        // drafts title to tell the two tabs apart.
        TabHost.TabSpec spec = tabHost.newTabSpec(getResources().getString(title_id)).
            setIndicator(tab_view).setContent(tab_id);
        tabHost.addTab(spec);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _Tracker.onResume();
    }

    @Override
    protected void onPause() {
        _Tracker.onPause();
        super.onPause();
    }

    /**
     * Set in onStop and cleared in onStart. While stopped, list callbacks record their state but
     * do not touch the tabs.
     */
    private boolean isOnStop = false;

    @Override
    protected void onStart() {
        super.onStart();
        isOnStop = false;
        // Callbacks that arrive while the activity is stopped only record their flags, so the tab
        // setup they skipped runs here if the tabs are still hidden.
        if (_TabWidget.getVisibility() == View.INVISIBLE) {
            initializeTabsPossible();
        }
    }

    @Override
    protected void onStop() {

        isOnStop = true;

        super.onStop();
    }

    /**
     * A null uri is ignored and the activity stays open. Otherwise the editor is started and this
     * activity finishes.
     */
    private void onProjectSelected(Uri uri) {

        if(uri != null) {
            int type = getIntent().getIntExtra(KEY_TYPE, 0);

            // If the editor is already in the task, the activities above it are cleared and that
            // instance gets the new intent instead of a second copy being created.
            int activity_flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            switch (type) {
                case 1:
                    new PhotoActivity.Request(_Request).setProjectUri(uri).startWithFlags(this, activity_flags);
                    break;
                default:
                    new VideoActivity.Request(_Request).setProjectUri(uri).startWithFlags(this, activity_flags);
            }

            finish();
        }
    }


    public ProjectConnection getClipManager() {
        return _ClipManager;
    }

    private final View.OnClickListener _CloseButtonOnClicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The result is set before onBackPressed, so the caller sees a cancellation.
            DraftsActivity.this.setResult(RESULT_CANCELED);
            onBackPressed();
        }
    };

    private void selectedImport2TrimOrEditor(VideoInfoBean bean)
    {

        if(bean != null) {
            int type = getIntent().getIntExtra(KEY_TYPE, 0);
            // Trimming happens only for type 0. For any other type the selected item is ignored
            // here.
            if (type == 0) {
                // 取video path
                new VideoTrimActivity.Request(_Request).setPath(bean.getFilePath()).setDuration(bean.getDuration()).startForResult(this, REQUEST_CODE_IMPORT);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results from trimming and from picking both carry the project uri in data, and that uri
        // is passed on to onProjectSelected.
        switch (requestCode) {
            case REQUEST_CODE_IMPORT:
                if (resultCode == Activity.RESULT_OK){

                    onProjectSelected(data.getData());

                }
                break;
            case REQUEST_CODE_PICK:
                if (resultCode == Activity.RESULT_OK){

                    onProjectSelected(data.getData());

                }
                break;
            case REQUEST_CODE_IMAGE_PICK:
                if (resultCode == Activity.RESULT_OK){
                    // Builds a VideoInfoBean from the uri's path and the isSquare extra, which
                    // defaults to false. It then goes down the same path as an item chosen in the
                    // importer.
                    Uri imageUri = data.getData();
                    VideoInfoBean bean = new VideoInfoBean();
                    bean.setFilePath(imageUri.getPath());
                    bean.setIsSquare(data.getBooleanExtra("isSquare", false));
                    selectedImport2TrimOrEditor(bean);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private final View.OnClickListener _NextButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Sends the selection to whichever fragment setFragment last marked as user-visible.
            if (videoFragment.getUserVisibleHint()) {
                videoFragment.dispatchOnSelect();
            } else {
                draftFragment.dispatchOnSelect();
            }
        }
    };

    /**
     * Each list sets its flag when it reports that it is ready. The timestamps then decide which
     * tab opens first.
     */
    private boolean draftComplete = false;
    private boolean videoComplete = false;
    private long draftTimeStamp;
    private long videoTimeStamp;


    @Override
    public void onSelect(ProjectExplorerFragment fragment, Uri uri) {

        onProjectSelected(uri);

    }

    @Override
    public void onListChange(ProjectExplorerFragment fragment) {

        draftComplete =true;
        // Kept for the comparison in initializeTabsPossible, which uses the newer of the two lists
        // to pick the first tab.
        draftTimeStamp =fragment.getLastModifiedTimestamp();

        this.draftFragment =fragment;

        if(!isOnStop) {
            initializeTabsPossible();
        }

    }

    // import video completed
    @Override
    public void onSortStart(ImportVideoFragment fragment) {

        videoComplete=true;
        videoTimeStamp=fragment.getLastModifiedTimestamp();

        this.videoFragment =fragment;

        if(!isOnStop) {
            initializeTabsPossible();
        }

    }

    @Override
    public void onSortComplete(ImportVideoFragment fragment) {

        // An empty importer list also counts as ready, which still lets the tabs initialise.
        if(fragment.isCurrentListEmpty()){
            videoComplete =true;
            videoTimeStamp=fragment.getLastModifiedTimestamp();
            videoFragment =fragment;
            if(!isOnStop) {
                initializeTabsPossible();
            }
        }
        // Enables Next once sorting has finished, whether or not the list is empty.
        nextBtn.setEnabled(true);

    }

    /**
     * Index 0 is the drafts tab and index 1 is the importer tab, matching the order in which
     * onCreate adds them.
     */
    private final int UNDONE_INDEX = 0;
    private final int DONE_INDEX = 1;

    private void initializeTabsPossible(){

        // Does nothing until both lists have reported, so it can be called from each callback and
        // from onStart in any order.
        if(videoComplete && draftComplete){

            // With no importer, the tab strip is removed from the layout and only the drafts tab
            // is shown.
            if(!_UISettings.hasImporter()) {
                _TabWidget.setVisibility(View.GONE);
                tabHost.setCurrentTab(UNDONE_INDEX);
                setFragment(UNDONE_INDEX);
            } else {
                _TabWidget.setVisibility(View.VISIBLE);
                if(isShowVideo()) {
                    tabHost.setCurrentTab(DONE_INDEX);
                    setFragment(DONE_INDEX);
                } else {
                    // The newer list opens first. For example, draft 2000 against video 1500 gives
                    // tab 0. Equal timestamps give tab 1, the importer.
                    int index = draftTimeStamp > videoTimeStamp? UNDONE_INDEX : DONE_INDEX;
                    tabHost.setCurrentTab(index);
                    setFragment(index);
                }

                // The listener is attached after the first tab has been chosen, so only later user
                // switches go through it.
                tabHost.setOnTabChangedListener(_OnTabChangeListener);
                Log.e("ftadd", "videoFragment");
            }
        }
    }

    private final TabHost.OnTabChangeListener _OnTabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String s) {

            // Compares the tab tag with the drafts title string, ignoring case. Any other tag
            // selects the importer.
            if (s.equalsIgnoreCase(getResources().getString(R.string.qupai_gallery_tab_title_draft))) {

                setFragment(UNDONE_INDEX);

            } else {

                setFragment(DONE_INDEX);
            }
        }
    };

    private void setFragment(int index) {

        // Both fragments are hidden first, so exactly one ends up shown. The visibility hints are
        // updated to match, for the Next button.
        FragmentTransaction ft = getFragmentManager().beginTransaction()
                .hide(draftFragment)
                .hide(videoFragment);
        if (index == 1) {
            ft.show(videoFragment)
                    .commit();
            videoFragment.setUserVisibleHint(true);
            draftFragment.setUserVisibleHint(false);
        }
        else {
            ft.show(draftFragment)
                    .commit();
            draftFragment.setUserVisibleHint(true);
            videoFragment.setUserVisibleHint(false);

        }
    }

    @Override
    public void onVideoSelect(ImportVideoFragment fragment, VideoInfoBean bean) {

        selectedImport2TrimOrEditor(bean);

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every touch is reported to the importer fragment before the normal dispatch, and the
        // return value still comes from the superclass.
        if(videoFragment != null){
            videoFragment.dispatchTouchEvent();
        }

        return super.dispatchTouchEvent(ev);
    }
}
