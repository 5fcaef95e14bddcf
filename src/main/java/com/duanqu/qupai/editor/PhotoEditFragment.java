/*
 * Runs the photo editing screen. A Dagger component built on top of the host PhotoActivity injects
 * the project client, editor session, player, tracker and asset repositories, and onCreateView
 * then wires a filter list, a caption list and an animated overlay mediator to three tabs. The
 * checked tab drives both a view stack and the session's active editor page. Project changes
 * travel from the client through a delegate to onChange, which syncs the checked tab and, only
 * while resumed, refreshes the player and restarts it. Action strings packed by the Builder into
 * the arguments are run once in onCreate through an action parser, whose executor acts on the
 * overlay mediator, the tabs and the session. Lifecycle callbacks connect and disconnect the
 * repository client and start and stop the player in matching pairs.
 */
package com.duanqu.qupai.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.duanqu.qupai.PhotoActivity;
import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.VideoSessionPage;
import com.duanqu.qupai.android.widget.AspectRatioLayout;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.face.faceplusplus.ImageFaceDetect;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.control.TabGroup;
import com.duanqu.qupai.widget.control.TabbedViewStackBinding;
import com.duanqu.qupai.widget.control.ViewStack;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoEditFragment extends Fragment implements VideoSessionPage,DIYOverlayMediator.DIYOverlayTabToggle,
        EditorTutorial.FetchCurrentActiveTab, ProjectClient.OnChangeListener, TextDialog.IFetch{


    /**
     * Request codes checked in onActivityResult; each one selects a single branch of its switch,
     * and any other code goes to the superclass.
     */
    static final int REQUEST_CODE_PICK_MUSIC = 2;

    static final int REQUEST_CODE_CONFIRM_ACTION = 5;

    public static final int REQUEST_CODE_CROP = 8;


    /**
     * _Client, _DataProvider, _RepoClient, _Edit, _Player and _Tracker are filled by
     * _Component.inject in onCreate, so they stay null until that call.
     */
    ProjectClient _Client;

    AssetRepository _DataProvider;//控件

    AssetRepositoryClient _RepoClient;//下载

    EditorSession _Edit;//视频操作贯穿

    ProjectPlayerControl _Player;//player

    EditorTracker _Tracker;//编辑器埋点

    /**
     * Kept after onCreate so the filter, caption and overlay mediators built in onCreateView can
     * receive the same component.
     */
    EditorComponent _Component;

    private SurfaceView _SurfaceView;

    private TabGroup tab_group;

    /**
     * Links tab_group to the view stack; its active index is what gets saved across recreation and
     * reported as the current tab.
     */
    private EffectChooserModeBinding _ViewStackBinding;

    /**
     * Fans out project change events from _Client; the filter mediator and this fragment register
     * with it instead of with the client directly.
     */
    private ProjectClientDelegate _ClientDelegate;

    private EditorAction _ActionParser;

    private View _NextStepButton;


    private DIYOverlayMediator diyOverlayMediator;//动图叠加
    /**
     * Shared with the overlay mediator; on the animation and caption pages, onChange divides its
     * progress by 1000 to get the player's start point.
     */
    private TimelineData timelineData;

    public static final String ACTOR_ID_ROOT     = "root";

    /**
     * Bundle key holding the view stack index across recreation; onCreate maps it back to a page
     * through UIEditorPage.get.
     */
    private static final String SAVE_UIEDITOR_PAGE_INDEX ="com.duanqu.qupai.editor.VideoEditFragment2.SAVE_UIEDITOR_PAGE_INDEX";

    private static final String TAG = "PhotoEditor";

    /**
     * Tip preference keys; of these only the type key is written here, overwritten when the guide
     * tab's tip is dismissed.
     */
    public static final String EDIT_VIDEO_TIP_TYPE = "com.duanqu.qupai.editvideo_type";

    public static final String EDIT_VIDEO_TIP_TIME = "com.duanqu.qupai.editvideo_time";

    public static final String EDIT_VIDEO_TIP_VERSION = "com.duanqu.qupai.editvideo_version";

    public static final String EDIT_VIDEO_TIP_LIMIT = "com.duanqu.qupai.editvideo_limit";

    public static final String EDIT_VIDEO_TIP_CONTENT = "com.duanqu.qupai.editvideo_content";

    /**
     * Unchecked cast, so this fragment only works while hosted by a PhotoActivity.
     */
    private PhotoActivity getHostActivity() {
        return (PhotoActivity) getActivity();
    }

    @Override
    public FontResolver getFontManager() {
        // Fonts come from the session's asset repository, so this needs _Edit to be injected
        // already.
        return _Edit.getAssetRepo().getFontResolver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host's component must already exist, because the editor component is built as a
        // child of it.
        PhotoActivity host = getHostActivity();
        _Component = DaggerEditorComponent.builder()
                .videoActivityComponent(host.getComponent())
                .editorModule(new EditorModule(this))
                .build();


        // Every injected field used below and in later callbacks is set by this call.
        _Component.inject(this);

        // _ActionExecutor is a field initialiser, so it already exists when the parser is built
        // here.
        _ActionParser = new EditorAction(_ActionExecutor);

        // On recreation the saved tab index restores the client's active page and the launch
        // actions are not replayed; on a first start a missing key would give page 0.
        if (savedInstanceState != null) {
            _Client.setActiveEditorPage(UIEditorPage.get(savedInstanceState.getInt(SAVE_UIEDITOR_PAGE_INDEX, 0)));
        } else {
            // Launch actions run only when the arguments carry a list, and only on a first
            // creation.
            final String[] action_list = Builder.getActionList(getArguments());
            if (action_list != null) {
                _ActionParser.executeAction(action_list);
            }
        }

        _Tracker.onCreate(this);

        // Created here so it already exists when onCreateView passes it to the overlay mediator.
        timelineData = new TimelineData();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the view stack index, which onCreate reads back as a UIEditorPage index, so stack
        // order must match page indices.
        int index = _ViewStackBinding.getActiveIndex();
        outState.putInt(SAVE_UIEDITOR_PAGE_INDEX,index);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The delegate replaces any listener on the client; later listeners register with the
        // delegate.
        _ClientDelegate = new ProjectClientDelegate(_Client);

        _Client.setOnChangeListener(_ClientDelegate);

        // t0 to t6 only time the setup stages for the debug log near the end of this method.
        long t0 = System.currentTimeMillis();
        View root = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_qupai_photo_editor,container, false);

        long t1 = System.currentTimeMillis();

        AspectRatioLayout video_frame = (AspectRatioLayout)root.findViewById(R.id.video);

        // Equal width and height give the preview frame a 1:1 aspect ratio.
        video_frame.setOriginalSize(960, 960);

        _SurfaceView = (SurfaceView)root.findViewById(R.id.surface_view);

        SurfaceHolder holder = _SurfaceView.getHolder();

        // The player implementation receives the SurfaceView holder's callbacks for surface
        // creation, change and destruction.
        holder.addCallback(_Player.getImpl().getSurface());

        timelineData.setDuration(-1);
        //-----配置动图叠加器
        diyOverlayMediator = new DIYOverlayMediator(this,root,_Client, timelineData, _Player, _Tracker,_Component);

        //------ face detection
        diyOverlayMediator.setFacesDetection(
                new ImageFaceDetect(getHostActivity().getFaceClient(),
                        _Client.getProject().getPrimaryTrack().getClip(0).src));

        long t2 = System.currentTimeMillis();

        // The next button is re-enabled in every onResume after a next-step click has disabled it.
        _NextStepButton = root.findViewById(R.id.btn_next);

        _NextStepButton.setOnClickListener(_NextStepOnClickListener);

        // 头部操作栏
        root.findViewById(R.id.btn_back).setOnClickListener(_BackOnClickListener);

        long t3 = System.currentTimeMillis();

        //配置滤镜器
        RecyclerView filter_list_view = (RecyclerView)root.findViewById(R.id.effect_list_filter);

        // Registered through the delegate so the filter mediator hears the same project changes as
        // this fragment.
        _ClientDelegate.addOnChangeListener(new FilterChooserMediator2(
                filter_list_view,
                _Client,
                _Tracker,
                _DataProvider,
                _Component,
                1));


        long t4 = System.currentTimeMillis();
        //配置字幕器
        RecyclerView caption_list_view = (RecyclerView)root.findViewById(R.id.effect_list_caption);

        // The caption mediator is not kept in a field; tapping a caption item hands that asset to
        // the overlay mediator, and the callback returns false in every case.
        new CaptionChooserMediator(
                caption_list_view,
                _Client,
                _Tracker,
                new AssetListAdapter.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(AssetListAdapter adapter, int position) {
                        diyOverlayMediator.onItemClick(adapter.getItem(position));
                        return false;
                    }
                },
                _DataProvider,
                _Component,
                1);

        // One overlay mediator is registered for both the animation and the caption page, so the
        // session can return it as the active part for either.
        _Edit.setPart(UIEditorPage.DIY_ANIMATION, diyOverlayMediator);

        // 配置字幕交互
        _Edit.setPart(UIEditorPage.CAPTION,diyOverlayMediator);


        long t5 = System.currentTimeMillis();
        // 配置各个控制器的UI
        ViewStack view_stack = new ViewStack(4);

        view_stack.addView(root.findViewById(R.id.effect_list_filter));

        view_stack.addView(root.findViewById(R.id.effect_list_diy_animation));
        view_stack.addView(root.findViewById(R.id.effect_list_caption));

        tab_group = new TabGroup();//控制多个按钮换page

        tab_group.addView(root.findViewById(R.id.tab_effect_filter)); // 滤镜Tab

        // GIF Tab
        tab_group.addView(root.findViewById(R.id.tab_effect_diy_animation));
        tab_group.addView(root.findViewById(R.id.tab_effect_caption));

        _ViewStackBinding = new EffectChooserModeBinding();

        _ViewStackBinding.setViewStack(view_stack);

        // From here on, checking a tab runs EffectChooserModeBinding, which updates the session
        // page, the stack and the tracker.
        tab_group.setOnCheckedChangeListener(_ViewStackBinding);

        long t6 = System.currentTimeMillis();

        Log.d("TIMEEDIT","layout : " + (t1 - t0)
                + " \n加载动图资源 ："+ (t2 - t1)
                + " \n加载animation ： " +(t3 - t2)
                + " \n加载滤镜 : " + (t4 -t3)
                + " \n加载Participant : "+ (t5 - t4)
                + " \n加载_ViewStack : "+ (t6 - t5)
                + " \n oncreatView 总耗时 ： " + (t6 - t0));
        root.findViewById(R.id.btn_save).setOnClickListener(_SaveOnClickListener);

        // Taps on the root go to whichever participant the session reports as active, and are
        // dropped when there is none.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditParticipant part = _Edit.getActivePart();
                if (null != part) {
                    part.onClick(v);
                }
            }
        });

        return root;
    }

    @Override
    public AssetRepository getAssetRepository() {
        return _Edit.getAssetRepo();
    }

    @Override
    public Tracker getEditorTracker() {
        return _Tracker;
    }

    // 启动动图View
    public void start(){
        // Public entry points that start and stop the overlay views; onStop also calls stop.
        diyOverlayMediator.start();
    }

    public void stop(){
        diyOverlayMediator.stop();
    }

    public void onTouch(MotionEvent ev) {
        _Tracker.trackTouch(ev);
    }

    @Override
    public void onStart() {

        long t0 = System.currentTimeMillis();
        super.onStart();

        // The unique add keeps this fragment from being registered twice when onStart runs again
        // after onStop.
        _ClientDelegate.addOnChangeListenerUnique(this);


        // The client starts before the session, so the session's onStart runs with the client
        // already started.
        _Client.onStart();

        long t1 = System.currentTimeMillis();
        Log.d("TIMEEDIT","_Client.onStart耗时 ："+ (t1 - t0));

        long t2 = System.currentTimeMillis();
        Log.d("TIMEEDIT","randMusic saveProject耗时 ："+ (t2 - t0));
        _Edit.onStart();
        long t3 = System.currentTimeMillis();
        Log.d("TIMEEDIT","onStart耗时 ："+ (t3 - t0));

    }

    @Override
    public void onResume() {
        long t0 = System.currentTimeMillis();
        super.onResume();

        // Paired with disconnect in onPause.
        _RepoClient.connect();

        _Edit.onResume();

        // The one-argument onChange passes Integer.MAX_VALUE, every bit but the sign bit, so the
        // player update covers all change flags.
        onChange(_Client); //update player

        _Player.onStart();
        _Player.onResume();
        _ActionParser.onResume();

        _Tracker.onResume();
        // Re-enables the button that the next-step click disabled, so returning to this screen
        // allows another export.
        _NextStepButton.setEnabled(true);
        long t1 = System.currentTimeMillis();
        Log.d("TIMEEDIT","onResume耗时 ："+ (t1 - t0));
    }

    @Override
    public int getCurrentActiveTab() {
        // Returns 0 before onCreateView has created the binding.
        return _ViewStackBinding == null? 0:_ViewStackBinding.getActiveIndex();
    }

    /**
     * Position follows the tab order added in onCreateView, with the filter tab at 0.
     */
    public View getCurrentActiveTabView(int position){ //滤镜的位置是0
        return tab_group.getView(position);
    }

    @Override
    public void onPause() {
        // Roughly the reverse of onResume: parser, player, session, tracker, then the repository
        // connection.
        _ActionParser.onPause();

        _Player.onPause();
        _Player.onStop();//stop
        _Edit.onPause();
        _Tracker.onPause();

        _RepoClient.disconnect();

        super.onPause();
    }

    @Override
    public void onStop() {
        // Overlay views stop before the session does.
        stop();
        _Edit.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The player is released before the client and the overlay mediator.
        _Player.onDestroy();

        _Client.onDestroy();

        diyOverlayMediator.onDestroy();
        super.onDestroy();
    }

    public ProjectClient getProjectClient() {return _Client;}

    public void onChange(ProjectClient client) {
        Log.d("TIMEEDIT","onChange VideoEditFragment2");
        onChange(client, Integer.MAX_VALUE);
    }

    @Override
    public void onChange(ProjectClient client, int bits) {
        long t0 = System.currentTimeMillis();
        // With no project loaded, the event is dropped before the tab is touched.
        if (!_Client.hasProject())
            return;

        UIEditorPage page = _Client.getActiveEditorPage();

        // The tab follows the client's page even when the fragment is not resumed; only the player
        // work below needs the resumed state.
        tab_group.setCheckedIndex(page.index());

        if (!isResumed()) {
            Log.w(TAG, "fragment is not resumed, ignoring project client change event");
            return;
        }

        _Edit.updatePlayer(bits);

        // Example: on the filter page the player restarts at 0; on the animation or caption page
        // with progress 2500 it restarts at 2.5.
        if(page != UIEditorPage.DIY_ANIMATION && page != UIEditorPage.CAPTION) {
            _Player.startAt(0);
        } else {
            _Player.startAt((float) (timelineData.getProgress()) / 1000);
        }
        long t1 = System.currentTimeMillis();
        Log.d("TIMEEDIT","notifyChange item VideoEditFragment2 : "+ bits +" 耗时 ："+ (t1 - t0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A returned URI is run as an action; the repository client is told its data changed
            // even when no data came back.
            case REQUEST_CODE_PICK_MUSIC:{
                if (data != null) {
                    Uri action_uri = data.getData();
                    if (action_uri != null) {
                        _ActionParser.executeAction(action_uri);
                    }
                }
                _RepoClient.onDataChange(null);
                }break;
            // The returned URI is executed only when the result is RESULT_OK.
            case REQUEST_CODE_CONFIRM_ACTION: {
                if (resultCode == Activity.RESULT_OK)  {
                    final Uri uri = data.getData();

                    _ActionParser.executeAction(uri);
                }
            }break;


            // A result code of 0 equals Activity.RESULT_CANCELED: the photo is marked as no longer
            // croppable and the host navigates back.
            case REQUEST_CODE_CROP:
                if (resultCode == 0) {
                    getHostActivity().getClipManager().setCouldCropPhoto(false);
                    getHostActivity().onBackPressed();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Player visibility follows the fragment's user-visible hint.
        _Player.setVisible(isVisibleToUser);
    }

    public AssetRepository getDataProvider() {
        return _DataProvider;
    }

    /**
     * Collects action strings in insertion order and stores them as a string array argument, which
     * onCreate reads back only when there is no saved state.
     */
    public static class Builder {

        private static final String KEY_ACTION_LIST = "ACTION_LIST";

        private final ArrayList<String> _ActionList = new ArrayList<String>();

        public void addAction(String action) {
            _ActionList.add(action);
        }

        public PhotoEditFragment build() {
            PhotoEditFragment fragment = new PhotoEditFragment();

            final Bundle args = new Bundle();

            // toArray(new String[0]) sizes the array to the list; an empty builder stores an
            // empty, non-null array.
            args.putStringArray(KEY_ACTION_LIST, _ActionList.toArray(new String[0]));

            fragment.setArguments(args);

            return fragment;
        }

        public static String[] getActionList(Bundle args) {
            // Null when the fragment has no arguments; getStringArray also returns null when the
            // key is absent.
            return (args == null) ?  null : args.getStringArray(KEY_ACTION_LIST);
        }

    }

    /**
     * Proceeds only when the session accepts the export request: the project is saved, the button
     * is disabled against repeat taps, the player is stopped, and the host moves forward.
     */
    private final View.OnClickListener _NextStepOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(_Edit.requestExport()){
              _Edit.saveProject();
              _NextStepButton.setEnabled(false);
              _Player.stop();
              getHostActivity().onForward(PhotoEditFragment.this);
          }
        }
    };

    /**
     * The copy is made only if the target file does not exist yet, so an earlier copy is kept; a
     * failed copy is printed and navigation still goes ahead.
     */
    private final View.OnClickListener _BackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // keep a copy of the photo before going back
            File file = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");

            if (!file.exists()) {
                try {
                    Files.copy(_Client.getProject().getPhotoFile(), file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            getHostActivity().onBackPressed();
        }
    };

    /**
     * Shows the centred toast first, then saves the project.
     */
    private final View.OnClickListener _SaveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast toast = Toast.makeText(getActivity(), R.string.qupai_project_saved_toast, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            _Edit.saveProject();
        }
    };

//       _ActionExecutor ----> _ActionParser

    private final EditorAction.Executor _ActionExecutor = new EditorAction.Executor() {//执行编辑器的操作
        // Callbacks run by _ActionParser for launch, music and confirm actions; of the type codes,
        // only 8 is acted on, by sending the id to the overlay mediator's category handling.
        @Override
        public void doScrollTo(AssetID asset_id) {

        }

        @Override
        public void doScrollToGroup(int type, int id) {

            if(type == 8) {
                diyOverlayMediator.getDIYOverlayMediator().setDIYCategoryUse(id);
            }
        }

        @Override
        public void doUseAsset(int type, int id, boolean confirmed) {

            // A negative id skips both the switch and the commit; any non-negative id commits the
            // client, even when its type matched no case.
            if(id >= 0) {
                switch (type) {

                    case 8:
                        diyOverlayMediator.getDIYOverlayMediator().setDIYCategoryUse(id);
                        break;

                    default:
                        break;

                }

                _Client.commit();
            }
        }

        @Override
        public void doDownload(int type, int id) {
            // Passes id > 0, so id 0 gives false and id 1 gives true.
            if(type == 8)
                diyOverlayMediator.getDIYOverlayMediator().setDIYCategoryDownload(id > 0);
        }

        @Override
        public void doSwitchPage(UIEditorPage page){

            // The page is changed through the tab group rather than through the session directly.
            tab_group.setCheckedIndex(page.index());
        }

        @Override
        public void doStartDubbing(boolean confirmed) {

            _Edit.startDubbing(confirmed);
        }
    };

    @Override
    public UIMode getPageMode() {
        return UIMode.EDITOR;
    }

    public void onBackPressed() {

        // Records the back event, then saves the project with the recorder mode.
        _Tracker.track(R.id.qupai_event_edit_back);

        _Edit.saveProject(UIMode.RECORDER);
    }

    // tab --> viewStack
    private class EffectChooserModeBinding extends TabbedViewStackBinding {

        /**
         * Order: the session page is set first, then the base class switches the stack view, then
         * the tab click is tracked.
         */
        @Override
        public void onCheckedChanged(TabGroup group, int checkedIndex) {
            _Edit.setActiveEditorPage(UIEditorPage.get(checkedIndex));

            super.onCheckedChanged(group, checkedIndex);

            _Tracker.onClick(tab_group.getView(checkedIndex));
            // When the checked tab is the guide tab and its tip is showing, the tip is dismissed
            // and the stored tip type in the tips preferences is overwritten.
            if(_Tracker.getGuideTab() == checkedIndex) {
                if (_Tracker.isGuideTabTipVisiable()) {
                    _Tracker.dismissTabTip();
                    SharedPreferences sp = getHostActivity().getSharedPreferences(VideoActivity.PREF_RES_TIPS_NAME, 0);
                    sp.edit().putString(EDIT_VIDEO_TIP_TYPE,"").apply();
                }
            }

        }

        public int getActiveIndex(){
            return this.getViewStack().getActiveIndex();
        }
    }

    @Override
    public void toggleToOverlay() {
        // Switches only when another tab is checked, so no redundant change is made.
        if(tab_group.getCheckedIndex() != UIEditorPage.DIY_ANIMATION.index())

            tab_group.setCheckedIndex(UIEditorPage.DIY_ANIMATION.index());

    }

    @Override
    public void toggleToCaption() {
        if(tab_group.getCheckedIndex() != UIEditorPage.CAPTION.index()){

            tab_group.setCheckedIndex(UIEditorPage.CAPTION.index());
        }
    }

}
