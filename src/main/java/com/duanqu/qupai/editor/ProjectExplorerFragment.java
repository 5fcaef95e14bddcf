/*
 * Shows the newest saved draft of one project type in a horizontal list, previews the selected
 * draft in a player drawn on a SurfaceView with a clip timeline under it, and lets the user delete
 * the draft or open it through the host activity. A ProjectManagerClient feeds two views of the
 * drafts: ProjectListAdapter, which keeps every draft of the type with the newest first, and
 * LastModifiedWatcher, which keeps only the latest one. When the adapter's data changes,
 * _AdapterObserver picks a row and sets its URI on the shared ProjectConnection, which
 * ProjectExplorerModule also hands to the injected objects. onChange, registered on the injected
 * ProjectClient, then loads the scene and sound JSON into the player and the clip list into the
 * timeline. onCreate must run before onCreateView, because it builds the adapter, the component
 * and the injected fields that onCreateView uses.
 */
package com.duanqu.qupai.editor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duanqu.qupai.dialog.AlertDialogFragment;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.SessionPage;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.project.LastModifiedProjectGroup;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectInfo;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.HSegmentedBarChartDrawable;
import com.duanqu.qupai.widget.android.widget.HAdapterView;
import com.duanqu.qupai.widget.android.widget.HListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class ProjectExplorerFragment extends Fragment implements ProjectClient.OnChangeListener {
    /**
     * Stores the type in the fragment arguments so that it is still there when the system
     * re-creates the fragment; onCreate reads it back under the same key.
     */
    public static ProjectExplorerFragment create(int type) {
        ProjectExplorerFragment fragment = new ProjectExplorerFragment();
        Bundle                  bundle = new Bundle();
        bundle.putInt(KEY_PROEJCT_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * Callbacks the hosting activity must implement; getActivity() is cast to this type without a
     * check, so any other activity fails with a ClassCastException.
     */
    public interface Host {
        void onListChange(ProjectExplorerFragment sender);
        void onSelect(ProjectExplorerFragment sender, Uri projectURI);
    }

    /**
     * Request code that routes the confirmation dialog's result back to onActivityResult.
     */
    private static final int RC_DELETE_CONFIRMATION_DIALOG = 1;

    private final View.OnClickListener _Delete_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final AlertDialogFragment  dlg = AlertDialogFragment.newInstance(R.string.qupai_sure_delete_draft,R.string.qupai_dlg_button_yes,R.string.qupai_dlg_button_no);
            // With this fragment as the target, the dialog's answer arrives in onActivityResult,
            // and the draft is removed only on RESULT_OK.
            dlg.setTargetFragment(ProjectExplorerFragment.this, RC_DELETE_CONFIRMATION_DIALOG);
            dlg.show(getFragmentManager(), null);
        }
    };

    /**
     * Both injected fields stay null until _Component.inject runs in onCreate.
     */
    @Inject
    ProjectPlayerControl    _Player;

    @Inject
    ProjectClient           _ProjectClient;

    private LinearLayout    layout_nodraft;

    private ProjectExplorerComponent
                            _Component;

    private ProjectListAdapter
                            _Adapter;

    /**
     * Package-private so that ProjectExplorerModule can read it; it must be set before inject()
     * runs, or the injected objects would receive null.
     */
    ProjectConnection       _Connection;
    private View            _DeleteButton;
    private HListView       _ListView;

    private ProjectManagerClient
                            _PMClient;

    private SurfaceView     _SurfaceView;
    private View            _TimelineView;
    private ClipListChartAdapter
                            _TimelineAdapter;

    private int            _ProjectType;
    private static final String KEY_PROEJCT_TYPE="PROJECT_TYPE";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getArguments() is null unless the fragment was built through create(), and in that case
        // this line throws.
        _ProjectType=getArguments().getInt(KEY_PROEJCT_TYPE);

        Activity activity = getActivity();

        // The activity must implement SessionPage; its video session client supplies the JSON
        // support and project options for the project manager, and it also goes into the
        // component.
        SessionPageRequest          original = ((SessionPage)activity).getPageRequest();
        VideoSessionClient          comp = original.getVideoSessionClient(activity);

        _PMClient = new ProjectManagerClient(getActivity(),
                comp.getJSONSupport(), comp.getProjectOptions());
        _Adapter = new ProjectListAdapter(_PMClient,_ProjectType);

        // Created before the component is built and injected, because the module's provider
        // returns this field when injection runs.
        _Connection = new ProjectConnection(_PMClient);

        new LastModifiedWatcher(_PMClient);

        _Component = DaggerProjectExplorerComponent.builder()
            .projectExplorerModule(new ProjectExplorerModule(this))
            .videoSessionClient(comp)
            .build();

        _Component.inject(this);

        // Any later change on the client reaches onChange, which refreshes the buttons, the
        // preview and the timeline.
        _ProjectClient.setOnChangeListener(this);
        // setUserVisibleHint may have run before _Player existed and skipped it, so the current
        // hint is copied here.
        _Player.setVisible(getUserVisibleHint());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = FontUtil.applyFontByInflate(getActivity(),R.layout.fragment_qupai_project_explorer,container,false);

        _TimelineView = root.findViewById(R.id.draft_timeline);
        _SurfaceView = (SurfaceView)root.findViewById(R.id.surface_view);
        _SurfaceView.setOnClickListener(_SurfaceOnClickListener);
        _DeleteButton = root.findViewById(R.id.btn_delete);
        _DeleteButton.setOnClickListener(_Delete_OnClickListener);
        layout_nodraft=(LinearLayout)root.findViewById(R.id.layout_nodraft);
        _ListView = (HListView)root.findViewById(R.id.hlist_view);
        _ListView.setOnItemClickListener(_OnItemClickListener);
        _ListView.setAdapter(_Adapter);
        // Only the custom layout_nodraft view marks the no-draft state, so the list has no
        // automatic empty view.
        _ListView.setEmptyView(null);

        // Registered after the adapter is set, so each later list rebuild chooses a checked row
        // through the observer.
        _Adapter.registerDataSetObserver(_AdapterObserver);

        final SurfaceHolder         holder = _SurfaceView.getHolder();
        // The player's surface receives the holder's lifecycle callbacks and the holder itself, so
        // video renders into this SurfaceView.
        holder.addCallback(_Player.getImpl().getSurface());

        _Player.getImpl().setSurface(holder);

        HSegmentedBarChartDrawable chart = new HSegmentedBarChartDrawable();
        _TimelineAdapter = new ClipListChartAdapter(getActivity(), chart);
        final TypedValue            v = new TypedValue();
        // Resolves the theme attribute to the drawable resource used for each clip segment; with
        // resolveRefs true, resourceId names the final resource.
        getActivity().getTheme().resolveAttribute(
            R.attr.qupaiRecorderTimelineClip, v, true);
        _TimelineAdapter.setItemDrawable(v.resourceId);
        ProjectOptions proj_options = _Component.getProjectOptions();
        // Caps the timeline at the project's maximum duration, so clip segments are scaled against
        // that limit.
        _TimelineAdapter.setDurationLimit(proj_options.durationMax);

        // The chart draws as the background of the clip list view, and the adapter supplies its
        // segments.
        root.findViewById(R.id.clip_list).setBackgroundDrawable(chart);
        chart.setAdapter(_TimelineAdapter);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        _ProjectClient.onStart();
        _Player.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        _Player.onResume();
    }

    @Override
    public void onPause() {
        _Player.onPause();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The system can call this before onCreate has injected _Player, hence the null check.
        if(_Player!=null)
            _Player.setVisible(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        _Player.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Tears down the clients and then the player, before the superclass call.
        _ProjectClient.onDestroy();
        _PMClient.release();
        _Player.onDestroy();
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_DELETE_CONFIRMATION_DIALOG:
                if(resultCode == Activity.RESULT_OK) {
                    _Connection.removeProject();
                }
                break;
        }
    }

    /**
     * Timestamp of the latest draft of this type, or -1 when there is none or before the first
     * list change.
     */
    public long getLastModifiedTimestamp(){
        return _LastModifiedTimestamp;
    }

    private long _LastModifiedTimestamp = -1;

    private void setProjectNoneView(){
    }

    private void selectCurrentProject() {
        // Passes the connection's current URI to the host; that URI is null when the observer
        // found an empty list.
        _Connection.setCouldCropPhoto(false);
        ((Host)getActivity()).onSelect(this, _Connection.getProjectUri());
    }

    /**
     * Public entry point so the host can open the selected draft the same way a tap on the preview
     * does.
     */
    public void dispatchOnSelect(){
        selectCurrentProject();
    }

    @Override
    public void onChange(ProjectClient client, final int bits) {
        long s1 = System.currentTimeMillis();
        // The delete button, the preview and (unless the type is 1) the timeline are shown only
        // while a project is loaded, and hidden with GONE otherwise.
        int view_visibility = client.hasProject() ? View.VISIBLE : View.GONE;

        // 未选择draft时，删除按钮不可用
        _DeleteButton.setVisibility(view_visibility);

        // 类型为1的草稿不显示时间轴
        if(_ProjectType==1){
            _TimelineView.setVisibility(View.GONE);
        }else{
            _TimelineView.setVisibility(view_visibility);
        }

        _SurfaceView.setVisibility(view_visibility);

        if(client.hasProject()) {
            // Scene and sound options come from the same client, so the video JSON, the audio JSON
            // and the base URL all describe the current project.
            SceneFactory.SceneOptions sceneOpt = _ProjectClient.newSceneOptions();
            sceneOpt.flags = 7;
            SoundProjectFactory.SoundOptions    sndOpt = _ProjectClient.newSoundOptions();

            String video_content = _ProjectClient.getSceneJSON(sceneOpt);
            String audio_content = _ProjectClient.getSoundJSON(sndOpt);
            _Player.setContent(video_content, audio_content, _ProjectClient.getBaseURL());
            _Player.start();
            _TimelineAdapter.setClipList(client.getPrimaryTrack());
        } else {
            // Without a project, playback stops and the timeline is cleared by passing a null clip
            // list.
            _Player.stop();
            _TimelineAdapter.setClipList(null);
        }
        Log.d("TIMEEDIT","notifyChange item ProjectExplorerFragment : " + bits + " 耗时 ：" + (System.currentTimeMillis() - s1));
    }

    /**
     * Set after the host has been told about the first non-empty list, so later non-empty changes
     * do not notify it again.
     */
    private boolean _ListChangeNotified = false;

    private final HAdapterView.OnItemClickListener _OnItemClickListener = new HAdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(HAdapterView<?> parent, View view, int position, long id) {
            // The position is not bounds-checked here; the observer clamps it before calling
            // directly.
            ProjectInfo project = _Adapter.getItem(position);
            // Selecting a row only sets the URI on the connection; the preview and the buttons
            // update later through onChange.
            _Connection.setProjectUri(project.getUri());
        }
    };

    /**
     * Keeps a row checked after each rebuild by clamping the old position. For example, if row 3
     * was checked and 2 drafts remain, row 1 is checked; if no row was checked (-1) and drafts
     * exist, row 0 is used; if the list is now empty, the position clamps to -1 and the URI is
     * cleared. It calls the click listener with a null parent and view, which that listener never
     * reads.
     */
    private final DataSetObserver _AdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int i = _ListView.getCheckedItemPosition();
            if(i >= _Adapter.getCount()) {
                i = _Adapter.getCount() - 1;
            }
            if(i < 0 && !_Adapter.isEmpty()) {
                i = 0;
            }
            if(i >= 0) {
                _ListView.setItemChecked(i, true);
                _OnItemClickListener.onItemClick(null, null, i, 0);
            }
            else {
                _Connection.setProjectUri(null);
            }
        }
    };

    private class LastModifiedWatcher extends LastModifiedProjectGroup {
        public LastModifiedWatcher(ProjectManagerClient client) {
            super(client);
        }

        /**
         * 过滤出相同类型的草稿，再过滤出时间最新的草稿
         *
         * @param src collection of all project info
         * @param dst list of latest group projects
         */
        @Override
        protected void update(Collection<ProjectInfo> src, ArrayList<ProjectInfo> dst){
            // Keeps drafts of this fragment's type and, among them, the one with the largest
            // timestamp; on a tie the first one seen stays, because the comparison is strict. dst
            // receives at most one entry and nothing when no draft matches.
            ProjectInfo lastest=null;
            List<ProjectInfo> src_type=new ArrayList<ProjectInfo>();

            for(ProjectInfo p : src){
                if(p.getType()==_ProjectType){
                    src_type.add(p);
                }
            }

            for(ProjectInfo p : src_type){
                if(lastest==null){
                    lastest=p;
                    continue;
                }
                if(lastest.getTimestamp()<p.getTimestamp()){
                    lastest=p;
                }
            }
            if(lastest!=null){
                dst.add(lastest);
            }
        }

        @Override
        public void onProjectListChange() {
            // Element 0 is taken as the latest draft when its timestamp is recorded.
            List<ProjectInfo> list = getProjectList();
            if(list.isEmpty()){
                _LastModifiedTimestamp = -1;
                layout_nodraft.setVisibility(View.VISIBLE);
            }else{
                _LastModifiedTimestamp = list.get(0).getTimestamp();
            }

            // The host is told about every empty list, but only about the first non-empty one. For
            // example, the first non-empty list notifies the host and sets the flag; later
            // non-empty lists are silent; an empty list notifies again without clearing the flag.
            if(!_ListChangeNotified || list.isEmpty()) {
                ((Host)getActivity()).onListChange(ProjectExplorerFragment.this);
                if(!list.isEmpty()) {
                    _ListChangeNotified = true;
                }
            }
        }
    }

    /**
     * Tapping the preview opens the current draft through the host.
     */
    private final View.OnClickListener _SurfaceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectCurrentProject();
        }
    };
}
