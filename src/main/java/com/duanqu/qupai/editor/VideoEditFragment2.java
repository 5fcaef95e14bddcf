/*
 * Runs the video editor screen. onCreate builds an editor Dagger component from the host
 * activity's component, injects the project client, editor session, player, repositories and
 * tracker, and then either restores saved state or replays action strings from the arguments.
 * onCreateView connects the surface to the player, creates chooser mediators for filter, MV,
 * caption, DIY overlay and audio mix, and registers them as session parts or as change listeners
 * on a delegate that wraps the project client. A TabGroup drives a ViewStack through
 * EffectChooserModeBinding. The lifecycle callbacks forward in pairs to the session, player,
 * repository client and tracker, and action URIs from arguments or activity results reach the
 * session through EditorAction and its executor.
 */
package com.duanqu.qupai.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.VideoSessionPage;
import com.duanqu.qupai.android.widget.AspectRatioLayout;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.face.faceplusplus.FaceDetectClient;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.control.TabGroup;
import com.duanqu.qupai.widget.control.TabbedViewStackBinding;
import com.duanqu.qupai.widget.control.ViewStack;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

public class VideoEditFragment2
        extends Fragment
        implements VideoSessionPage
                                        , DIYOverlayMediator.DIYOverlayTabToggle
                                        , EditorTutorial.FetchCurrentActiveTab
                                        , ProjectClient.OnChangeListener
, TextDialog.IFetch
{
    /**
     * Preference keys for the editor tip. Of these, only EDIT_VIDEO_TIP_TYPE is written here: it
     * is reset to an empty string when the guide tab tip is dismissed.
     */
    public static final String EDIT_VIDEO_TIP_VERSION = "com.duanqu.qupai.editvideo_version";
    public static final String EDIT_VIDEO_TIP_TYPE    = "com.duanqu.qupai.editvideo_type";
    public static final String EDIT_VIDEO_TIP_LIMIT   = "com.duanqu.qupai.editvideo_limit";
    public static final String EDIT_VIDEO_TIP_CONTENT = "com.duanqu.qupai.editvideo_content";
    public static final String EDIT_VIDEO_TIP_TIME    = "com.duanqu.qupai.editvideo_time";
    /**
     * Resolves fonts through the session's asset repository, so it works only after onCreate has
     * injected _Edit.
     */
    @Override
    public FontResolver getFontManager() {
        return _Edit.getAssetRepo().getFontResolver();
    }

    /**
     * Collects action strings before the fragment exists and stores them in its arguments.
     * onCreate replays them only on a fresh start, not when saved state is present.
     */
    public static class Builder {

        private static final String KEY_ACTION_LIST = "ACTION_LIST";

        private final ArrayList<String> _ActionList = new ArrayList<String>();

        public void addAction(String action) {
            _ActionList.add(action);
        }

        public VideoEditFragment2 build() {
            final VideoEditFragment2 fragment = new VideoEditFragment2();
            final Bundle args = new Bundle();
            // An empty builder stores an empty array, not null, so onCreate still calls
            // executeAction, with zero actions.
            args.putStringArray(KEY_ACTION_LIST, _ActionList.toArray(new String[0]));
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Null arguments give null, which onCreate treats as "no actions to run".
         */
        public static String[] getActionList(Bundle args) {
            return (null == args) ? null : args.getStringArray(KEY_ACTION_LIST);
        }


    }

    private static final String TAG = "VideoEditor";

    /**
     * Saved-state keys: the used MV-to-music map and the active tab index, both restored into
     * _Client in onCreate.
     */
    private static final String SAVE_USED_MV_MUSIC_LIST = "com.duanqu.qupai.editor.VideoEditFragment2.SAVE_USED_MV_MUSIC_LIST";
    private static final String SAVE_UIEDITOR_PAGE_INDEX = "com.duanqu.qupai.editor.VideoEditFragment2.SAVE_UIEDITOR_PAGE_INDEX";

    public static final String ACTOR_ID_ROOT = "root";


    private VideoActivity getHostActivity() {
        return (VideoActivity) getActivity();
    }

    /**
     * Built in onCreate and handed to the mediators in onCreateView so they can get their own
     * dependencies.
     */
    EditorComponent _Component;

    @Inject
    ProjectClient _Client;

    @Inject
    EditorSession _Edit;

    private EditorAction _ActionParser;

    /**
     * Created in onCreateView and installed as the client's change listener; it forwards changes
     * to every listener added to it, including this fragment and the timeline bar.
     */
    private ProjectClientDelegate _ClientDelegate;
    //选择音乐界面返回的已删除MV id列表
    private ArrayList<Integer> _Deleted_mv_lists;

    /**
     * Delegates to the host activity's back handling, which may call onBackPressed below.
     */
    private final View.OnClickListener _BackOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            getHostActivity().onBackPressed();
        }
    };

    /**
     * Runs only when the session accepts the export request. The button stays disabled until
     * onResume re-enables it, so repeated taps cannot trigger a second forward. Playback is
     * stopped and the project saved before the host moves on.
     */
    private final View.OnClickListener _NextStepOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(_Edit.requestExport()){
                _NextStepButton.setEnabled(false);

                _Player.stop();
                
                _Edit.saveProject();
                
                
                
                getHostActivity().onForward(VideoEditFragment2.this);
            }
        }
    };

    private final View.OnClickListener _SaveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The confirmation toast is shown before saveProject runs, so it appears even if
            // saving takes time.
            final Toast t = Toast.makeText(getActivity(), R.string.qupai_project_saved_toast, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER,0,0);
            t.show();
            _Edit.saveProject();
        }
    };

    /**
     * Receives the callbacks that EditorAction produces while parsing action strings or URIs, and
     * turns them into session, client and tab changes.
     */
    private final EditorAction.Executor _ActionExecutor = new EditorAction.Executor() {
        @Override
        public void doScrollToGroup(int type, int assetId) {
            // Only type 8 has an effect here; the asset id is passed to the DIY overlay mediator
            // as the category to use.
            if (type == 8) {
                diyOverlayMediator.getDIYOverlayMediator().setDIYCategoryUse(assetId);
            }
        }
        @Override
        public void doScrollTo(AssetID id){
            UIEditorPage page;
            switch(id.type){
                case 1:
                    page=UIEditorPage.AUDIO_MIX;
                    break;
                case 7:
                    page=UIEditorPage.MV;
                    break;
                default:
                    return;
            }
            // getPart returns null until onCreateView has registered the participants, so
            // scrolling is skipped when actions run from onCreate.
            final EditParticipant p = _Edit.getPart(page);
            if(null != p) p.scrollTo(id);

            if(null != _Deleted_mv_lists){
                final AssetID m;
                m=_Client.getVideoMV();
                if(null != m){
                    final int currentMV_id=m.id;
                    if(_Deleted_mv_lists.contains(currentMV_id)){
                        _Client.setMV(null);
                        _Client.commit();
                    }
                }
                _Deleted_mv_lists=null;
            }
        }

        @Override
        public void doUseAsset(int type, int id, boolean start) {
            if(id >= 0) {
                final AssetID aid = new AssetID(type, id);
                switch(type){
                    case 7:
                        _Edit.useMV(aid, start);
                        break;
                    case 1:
                    case 9:
                        // Both branches pass the start flag through unchanged to useMusic.
                        if (start) {
                            _Edit.useMusic(aid, true);
                        } else {
                            _Edit.useMusic(aid, false);
                        }
                        break;
                    case 8:
                        diyOverlayMediator.getDIYOverlayMediator().setDIYCategoryUse(id);
                        break;
                }

                _Client.commit();
            }
        }

        @Override
        public void doDownload(int type, int id) {
            if (type == 8) {
                // The download flag is true only for a positive id, so an id of 0 counts as "not
                // downloaded".
                diyOverlayMediator.getDIYOverlayMediator().setDIYCategoryDownload(id > 0);
            }
        }

        @Override
        public void doSwitchPage(UIEditorPage page) {
            // Selects the tab whose index equals the page's index; this relies on the tab order in
            // onCreateView matching UIEditorPage indices.
            tab_group.setCheckedIndex(page.index());
        }

        @Override
        public void doStartDubbing(boolean start) {
            _Edit.startDubbing(start);
        }


    };

    private View _NextStepButton;
    @Inject
    AssetRepositoryClient _RepoClient;
    @Inject
    ProjectPlayerControl _Player;
    @Inject
    AssetRepository _DataProvider;
    @Inject
    EditorTracker _Tracker;
    private TimelineBar _Tbar;
    private SurfaceView _SurfaceView;
    private FaceDetectClient _FaceClient;

    private DIYOverlayMediator diyOverlayMediator;
    private TimelineData timelineData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final VideoActivity host = getHostActivity();
        // getHostActivity casts to VideoActivity, so the host must be one; its component supplies
        // the shared dependencies.
        _Component = DaggerEditorComponent.builder()
                .videoActivityComponent(host.getComponent())
                .editorModule(new EditorModule(this))
                .build();

        // Injection must happen before any use of _Client, _Edit or _Tracker below.
        _Component.inject(this);

        _ActionParser = new EditorAction(_ActionExecutor);

        // When restoring, the stored actions are not replayed, so a recreated fragment does not
        // apply them twice.
        if (savedInstanceState != null) {
            final HashMap<AssetID, AssetID> mvMusicList =
                    (HashMap<AssetID, AssetID>) savedInstanceState.getSerializable(SAVE_USED_MV_MUSIC_LIST);
            if (mvMusicList != null) {
                _Client.setUsedMvMusicList(mvMusicList);

            }
            // A missing index defaults to 0, the first tab (filter).
            _Client.setActiveEditorPage(UIEditorPage.get(savedInstanceState.getInt(SAVE_UIEDITOR_PAGE_INDEX, 0)));

        } else {

            final String[] action_list = Builder.getActionList(getArguments());
            if (null != action_list) {
                _ActionParser.executeAction(action_list);
            }
        }

        _Tracker.onCreate(this);

        timelineData = new TimelineData();
        _Tbar = new TimelineBar(timelineData, _Tracker);

        _FaceClient = getHostActivity().getFaceClient();
        // Face data is copied into the client only if detection has already finished; otherwise
        // the client gets no face list here.
        if (_FaceClient.finish()) {
            _FaceClient.fillFaceWrapperList(_Client);
        }
        // Allows the face tip in EffectChooserModeBinding to be shown once per fragment instance.
        _HaveFace = true;

        firstIn = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map is written only when non-null, matching the null check on restore in onCreate.
        final HashMap<AssetID, AssetID> usedMusicList = _Client.getUsedMvMusicList();
        if(usedMusicList != null) {
            outState.putSerializable(SAVE_USED_MV_MUSIC_LIST, usedMusicList);
        }

        //noinspection ResourceType
        int index = _ViewStackBinding.getActiveIndex();
        outState.putInt(SAVE_UIEDITOR_PAGE_INDEX, index);

        super.onSaveInstanceState(outState);
    }

    private TabGroup tab_group;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new delegate is created on each view creation, and all listeners and mediators below
        // attach to this one.
        _ClientDelegate = new ProjectClientDelegate(_Client);

        _Client.setOnChangeListener(_ClientDelegate);

        // The l_* timestamps measure onCreateView stages and are logged together under the
        // TIMEEDIT tag.
        long l_1 = System.currentTimeMillis();
        final View root = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_qupai_video_editor, container, false);
        long l_2 = System.currentTimeMillis();

        final AspectRatioLayout video_frame = (AspectRatioLayout)root.findViewById(R.id.video);
        // The frame keeps the project's video width-to-height ratio for the preview.
        video_frame.setOriginalSize(_Client.getVideoWidth(), _Client.getVideoHeight());

        _SurfaceView = (SurfaceView)root.findViewById(R.id.surface_view);
        //noinspection ConstantConditions
        final SurfaceHolder holder=_SurfaceView.getHolder();

        // The player's surface object is registered as the holder callback and the holder is given
        // to the player, so the player follows surface creation and destruction.
        holder.addCallback(_Player.getImpl().getSurface());

        _Player.getImpl().setSurface(holder);

        _Tbar.onCreateView(root.findViewById(R.id.timelinebar));

        diyOverlayMediator = new DIYOverlayMediator(this, root, _Client, timelineData, _Player, _Tracker,_Component);
        diyOverlayMediator.setFacesDetection(_FaceClient);
        long l_3 = System.currentTimeMillis();

        _NextStepButton = root.findViewById(R.id.btn_next);
        //noinspection ConstantConditions
        _NextStepButton.setOnClickListener(_NextStepOnClickListener);
        root.findViewById(R.id.btn_back).setOnClickListener(_BackOnClickListener);

        final RecyclerView overlay_list_view = (RecyclerView)root.findViewById(R.id.effect_list_mv);

        // MV and audio mix become session parts, reachable through getPart/getActivePart. Filter
        // and the music tab title only listen to changes. The caption mediator is not stored; its
        // item clicks are forwarded to the DIY overlay mediator.
        final EditParticipant p=new MVChooserMediator2(overlay_list_view,_Component,_ClientDelegate);
        _Edit.setPart(UIEditorPage.MV,p);

        long l_4 = System.currentTimeMillis();

        final RecyclerView filter_list_view = (RecyclerView)root.findViewById(R.id.effect_list_filter);
        _ClientDelegate.addOnChangeListener(new FilterChooserMediator2(filter_list_view, _Client, _Tracker, _DataProvider,_Component));

        long l_5 = System.currentTimeMillis();
        final RecyclerView caption_list_view;
        caption_list_view = (RecyclerView)root.findViewById(R.id.effect_list_caption);

        new CaptionChooserMediator(caption_list_view, _Client, _Tracker, new AssetListAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(AssetListAdapter adapter, int position) {
                diyOverlayMediator.onItemClick(adapter.getItem(position));
                return false;
            }
        },_DataProvider,_Component);

        final RecyclerView audio_mix_list_view = (RecyclerView)root.findViewById(R.id.effect_list_audio_mix);
        final FrameLayout layout1=(FrameLayout)root.findViewById(R.id.tab_effect_audio_mix);
        final TextView tab_effect_audio_mix_text=(TextView)root.findViewById(R.id.tab_effect_audio_mix_text);
        _ClientDelegate.addOnChangeListener(new MusicTabTitleBinding(tab_effect_audio_mix_text));

        final View audio_mix_weight_control = root.findViewById(R.id.audio_mix_weight_control);


        final EditParticipant audio_page=new AudioMixChooserMediator2(audio_mix_list_view, audio_mix_weight_control, _Component, _ClientDelegate);
        _Edit.setPart(UIEditorPage.AUDIO_MIX,audio_page);

        final AudioMixWeightControl mixctrl=new AudioMixWeightControl(audio_mix_weight_control, _Edit, _ClientDelegate, _Player);

        // One DIY overlay mediator serves both the DIY animation and caption pages.
        _Edit.setPart(UIEditorPage.DIY_ANIMATION,diyOverlayMediator);
        _Edit.setPart(UIEditorPage.CAPTION,diyOverlayMediator);

        long l_6 = System.currentTimeMillis();
        final ViewStack view_stack;
        // Views and tabs are added in the same order (filter, DIY animation, caption, MV, audio
        // mix), so tab index i shows stack view i. The binding maps the same index to
        // UIEditorPage.get(i).
        view_stack = new ViewStack(4);
        view_stack.addView(root.findViewById(R.id.effect_list_filter));
        view_stack.addView(root.findViewById(R.id.effect_list_diy_animation));
        view_stack.addView(root.findViewById(R.id.effect_list_caption));
        view_stack.addView(root.findViewById(R.id.effect_list_mv));
        view_stack.addView(root.findViewById(R.id.effect_list_audio_mix));

        //noinspection ConstantConditions
        tab_group = new TabGroup();
        tab_group.addView(root.findViewById(R.id.tab_effect_filter));
        tab_group.addView(root.findViewById(R.id.tab_effect_diy_animation));
        tab_group.addView(root.findViewById(R.id.tab_effect_caption));

        tab_group.addView(root.findViewById(R.id.tab_effect_mv));
        tab_group.addView(root.findViewById(R.id.tab_effect_audio_mix));

        _ViewStackBinding = new EffectChooserModeBinding();
        _ViewStackBinding.setViewStack(view_stack);
        // From here on, every tab change, including programmatic setCheckedIndex calls, goes
        // through EffectChooserModeBinding.
        tab_group.setOnCheckedChangeListener(_ViewStackBinding);


        long l_7 = System.currentTimeMillis();
        long l_8 = System.currentTimeMillis();
        Log.d("TIMEEDIT", "layout : " + (l_2 - l_1)
                + " \n加载动图资源 ："       + (l_3 - l_2)
                + " \n加载animation ： " + (l_4 - l_3)
                + " \n加载滤镜 : " + (l_5 - l_4)
                + " \n加载Participant : " + (l_6 - l_5)
                + " \n加载_ViewStack : " + (l_7 - l_6)
                + " \n加载effect_class_chooser : " + (l_8 - l_7)
                + " \n oncreatView 总耗时 ： " + (l_8 - l_1));
        root.findViewById(R.id.btn_save).setOnClickListener(_SaveOnClickListener);

        // Taps on the root view are passed to whichever session part is currently active, if any.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditParticipant p = _Edit.getActivePart();
                if(null != p) p.onClick(v);
            }
        });

        return root;
    }

    @Override
    public AssetRepository getAssetRepository() {
        return _Edit.getAssetRepo();
    }

    @Override
    public Tracker getEditorTracker(){return _Tracker;}


    /**
     * start and stop forward only to the DIY overlay mediator; onStop calls stop before the
     * session's onStop.
     */
    public void start() {
        diyOverlayMediator.start();
    }

    public void stop() {
        diyOverlayMediator.stop();
    }

    public void onTouch(MotionEvent ev) {
        _Tracker.trackTouch(ev);
    }

    @Override
    public void onStart(){
        long l_1 = System.currentTimeMillis();
        super.onStart();
        // The unique variant keeps repeated onStart calls from registering the timeline bar or
        // this fragment twice.
        _ClientDelegate.addOnChangeListenerUnique(_Tbar);
        _ClientDelegate.addOnChangeListenerUnique(this);

        _Client.onStart();

        Log.d("TIMEEDIT", "_Client.onStart耗时 ：" + (System.currentTimeMillis() - l_1));


        // When the project's UI mode is RECORDER, random music is chosen and the project is saved
        // in recorder mode before the session starts.
        if (null != _Client.getUIMode()) {
            if (_Client.getUIMode() == UIMode.RECORDER) {
                _Client.randMusic();
                _Edit.saveProject(UIMode.RECORDER);
            }
        }

        Log.d("TIMEEDIT", "randMusic saveProject耗时 ：" + (System.currentTimeMillis() - l_1));

        _Edit.onStart();

        Log.d("TIMEEDIT", "onStart耗时 ：" + (System.currentTimeMillis() - l_1));
    }

    private boolean _HaveFace;
    private boolean firstIn;


    @Override
    public void onResume() {
        long l_1 = System.currentTimeMillis();

        super.onResume();
        // The repository client is connected here and disconnected in onPause, keeping the
        // connection to the resumed period.
        _RepoClient.connect();

        _Edit.onResume();

        // Syncs the tab and player with the current project before the player itself is started
        // and resumed.
        onChange(_Client);

        _Player.onStart();
        _Player.onResume();

        _ActionParser.onResume();
        _Tracker.onResume();

        // Re-enables the button that the next-step handler disabled when leaving for export.
        _NextStepButton.setEnabled(true);
        Log.d("TIMEEDIT", "onResume耗时 ：" + (System.currentTimeMillis() - l_1));
    }

    @Override
    public int getCurrentActiveTab() {
        // Returns 0 before onCreateView has created the binding.
        return (_ViewStackBinding == null ? 0 : _ViewStackBinding.getActiveIndex());
    }

    public View getCurrentActiveTabView(int position) {
        return tab_group.getView(position);
    }

    @Override
    public void onPause() {
        // Tears down roughly in reverse of onResume: actions, then player, then session, tracker
        // and repository connection.
        _ActionParser.onPause();

        _Player.onPause();
        _Player.onStop();

        _Edit.onPause();
        _Tracker.onPause();
        _RepoClient.disconnect();
        super.onPause();
    }

    @Override
    public void onStop(){
        // stop first, and then onStop.
        stop();

        _Edit.onStop();
        super.onStop();
    }


    @Override
    public void onDestroy() {
        _Player.onDestroy();

        _Client.onDestroy();

        diyOverlayMediator.onDestroy();

        super.onDestroy();
    }

    public ProjectClient getProjectClient() {
        return _Client;
    }

    /**
     * Triggers a refresh with Integer.MAX_VALUE as the flag given to updatePlayer.
     */
    public void onChange(ProjectClient client) {
        Log.d("TIMEEDIT", "onChange VideoEditFragment2");
        this.onChange(client, Integer.MAX_VALUE);
    }

    @Override
    public void onChange(ProjectClient client, int flag) {
        long l_1 = System.currentTimeMillis();

        if(_Client.hasProject()) {
            final UIEditorPage page = _Client.getActiveEditorPage();

            tab_group.setCheckedIndex(page.index());

            if(! isResumed()) {
                Log.w(TAG, "fragment is not resumed, ignoring project client change event");
                return;
            }

            _Edit.updatePlayer(flag);

            // On the DIY and caption pages, playback starts and then, 100 ms later, stops at the
            // timeline position divided by 1000. For example, a progress of 2500 stops at 2.5, so
            // the preview shows a still frame. Other pages replay from 0.
            if(page == UIEditorPage.DIY_ANIMATION || page == UIEditorPage.CAPTION) {
                _Player.start();

                _SurfaceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _Player.stopAt(timelineData.getProgress()/1000f);
                    }
                }, 100);
            } else {
                _Player.startAt(0F);
            }
            Log.d("TIMEEDIT", "notifyChange item VideoEditFragment2 : " + flag + " 耗时 ：" + (System.currentTimeMillis() - l_1));
        }

    }

    /**
     * Request codes for activity results; only PICK_MUSIC and CONFIRM_ACTION are handled here, and
     * the rest go to super.
     */
    static final int REQUEST_CODE_PICK_MUSIC = 2;
    static final int REQUEST_CODE_DUBBING      = 4;
    static final int REQUEST_CODE_CONFIRM_ACTION = 5;
    private EffectChooserModeBinding _ViewStackBinding;

    //ViewStackBinding
    private class EffectChooserModeBinding extends TabbedViewStackBinding
    {
        @Override
        public void onCheckedChanged(TabGroup group, int checkedIndex) {
            // The session page is set before the stack switches views.
            _Edit.setActiveEditorPage(UIEditorPage.get(checkedIndex));
            super.onCheckedChanged(group, checkedIndex);

            // Index 1 is the DIY animation tab. The face tip is shown at most once, and only if
            // the face client reports a face.
            if (_HaveFace &&
                    checkedIndex == 1 &&
                    _FaceClient.haveFace()) {
                ToastUtil.showToast(getHostActivity(), R.string.qupai_recorder_face_appear_tip, Gravity.CENTER, 0);
                _HaveFace = false;
            }

            _Tracker.onClick(tab_group.getView(checkedIndex));

            // When the user opens the tab the guide pointed to while its tip is showing, the tip
            // is dismissed and the stored tip type is cleared.
            if(_Tracker.getGuideTab() == checkedIndex && _Tracker.isGuideTabTipVisiable()){
                _Tracker.dismissTabTip();
                final SharedPreferences sp = getHostActivity().getSharedPreferences(VideoActivity.PREF_RES_TIPS_NAME, Context.MODE_PRIVATE);
                sp.edit().putString(EDIT_VIDEO_TIP_TYPE, "").apply();
            }
        }

        public int getActiveIndex() {
            return getViewStack().getActiveIndex();
        }
    }

    public AssetRepository getDataProvider() {
        return _DataProvider;
    }

    @Override
    public UIMode getPageMode() {
        return UIMode.EDITOR;
    }

    @Override
    @SuppressLint("NewApi")
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tells the player whether the editor is visible whenever the visibility hint changes.
        _Player.setVisible(isVisibleToUser);
    }

    /**
     * Chooses random music and saves the project in recorder mode on the way back, mirroring the
     * RECORDER branch of onStart.
     */
    public void onBackPressed() {
        _Tracker.track(R.id.qupai_event_edit_back);
        _Client.randMusic();
        _Edit.saveProject(UIMode.RECORDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_MUSIC: {
                if (data != null) {
                    final Uri action_uri = data.getData();
                    // Stores the deleted MV ids for doScrollTo, which consumes them when the
                    // returned action scrolls to a music or MV asset.
                    _Deleted_mv_lists = data.getIntegerArrayListExtra("DELETED_MV_LIST");

                    if (null != action_uri) {
                        _ActionParser.executeAction(action_uri);
                    }
                }
                // The repository client is notified even when the picker returned no data.
                _RepoClient.onDataChange(null);

                break;
            }

            case REQUEST_CODE_CONFIRM_ACTION: {
                // The action URI is executed only on RESULT_OK; cancelled confirmations are
                // ignored.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    _ActionParser.executeAction(uri);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void toggleToOverlay() {
        // The tab is changed only when needed, so an already-selected tab does not fire another
        // change.
        if (tab_group.getCheckedIndex() != UIEditorPage.DIY_ANIMATION.index()) {
            tab_group.setCheckedIndex(UIEditorPage.DIY_ANIMATION.index());
        }
    }

    @Override
    public void toggleToCaption() {
        if (tab_group.getCheckedIndex() != UIEditorPage.CAPTION.index()) {
            tab_group.setCheckedIndex(UIEditorPage.CAPTION.index());
        }
    }
}
