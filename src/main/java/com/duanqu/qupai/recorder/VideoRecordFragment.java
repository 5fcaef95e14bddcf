/*
 * Hosts the video recorder screen inside a VideoActivity. onCreate obtains the session, overlay
 * manager, clip manager, tracker and self-timer through the recorder component and restores the
 * session's saved state. onCreateView builds a RecorderBinding over the inflated layout and wires
 * the preview, focus, zoom, timeline, record, delete, camera-switch and self-timer bindings to it.
 * The lifecycle callbacks forward resume, pause, save and destroy to those objects. The session
 * reaches back through _SessionClient for toasts, the drafts picker, cancelling and moving
 * forward, and a picked draft returns through onActivityResult into the clip manager.
 */
package com.duanqu.qupai.recorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.DraftsActivity;
import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.VideoSessionPage;
import com.duanqu.qupai.engine.session.SessionPage;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.face.faceplusplus.FaceDetectClient;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.render.BeautySkinTool;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.overlay.OverlayManager;

public class VideoRecordFragment extends Fragment implements VideoSessionPage {

    private static final String TAG = "RecordActivity";

    public static VideoRecordFragment newInstance() {
        return new VideoRecordFragment();
    }

    /**
     * Request code for the drafts picker started in openGalleryPage and matched in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_FROM_DRAFT = 0x132;

    /**
     * These five fields are set by the members injector when onCreate calls inject, so they must
     * stay non-private and must not be read before that call.
     */
    RecorderSession _Mediator;

    OverlayManager _OverlayManager;

    ClipManager _ClipManager;

    RecorderTracker _Tracker;

    SelfTimerModel _SelfTimer;

    private CurtainMediator _CurtainMediator;

    VideoActivity getHostActivity() {
        // Casts without checking, so the fragment must only be attached to a VideoActivity.
        return (VideoActivity) getActivity();
    }

    public void onTouch() {
        _Tracker.onTouch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoActivity host = getHostActivity();

        // The component chains onto the host's component, so the activity must have built its own
        // before this fragment is created.
        RecorderComponent component = DaggerRecorderComponent.builder()
                .videoActivityComponent(host.getComponent())
                .recorderModule(new RecorderModule(this))
                .build();

        component.inject(this);


        // Runs before onRestoreInstanceState; savedInstanceState is null on a first creation and
        // is handed on unchanged.
        _Mediator.setMediaCodecSelected(false);

        _Mediator.onRestoreInstanceState(savedInstanceState);

        _FaceClient = getHostActivity().getFaceClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_qupai_video_recorder, container, false);

        // One binding is shared by everything built below and handed to the session; onDestroyView
        // takes it back.
        binding = new RecorderBinding(_Mediator, _SelfTimer, _Tracker, root);
        _Mediator.setBinding(binding);

        binding.addObserver(_FaceClient);
        binding.addListener(_ClipManagerListener);

        _Tracker.onCreateView(binding);

        // Built before the preview layout and autofocus control because both take its surface
        // view.
        _BeautySkin = new RecordBeautifySkin(root, _Mediator);
        _BeautySkin.onCreateView(binding, getHostActivity());

        _CurtainMediator = new CurtainMediator(root);

        PreviewLayoutBinding preview_layout_binding =
                new PreviewLayoutBinding(binding, _BeautySkin.getSurfaceView());

        FocusAreaMediator focus_area = new FocusAreaMediator(root.findViewById(R.id.camera_focus_area));

        AutoFocusControl af_control = new AutoFocusControl(binding, _BeautySkin.getSurfaceView(), focus_area);

        preview_layout_binding.setAutoFocusControl(af_control);

        // The autofocus control is both set on the preview layout and registered on the binding as
        // a callback.
        binding.addCallback(af_control);

        View view = root.findViewById(R.id.btn_delete_last_clip);

        DeleteButtonBinding delete_binding = new DeleteButtonBinding(view, binding, _Tracker, _FaceClient);

        ZoomIndicatorBinding zoom_dump = new ZoomIndicatorBinding(binding, (TextView)root.findViewById(R.id.camera_zoom_indicator));

        TimelineTimeLayout timeline_time = (TimelineTimeLayout)root.findViewById(R.id.timeline_time_layout);

        // A boolean resource decides whether the timeline shows time labels; when false the layout
        // is hidden and no binding is made for it.
        if(getResources().getBoolean(R.bool.qupai_recorder_timeline_time_indicator)){
            TimelineTimeBinding time_binding = new TimelineTimeBinding(timeline_time, binding);
        }else{
            timeline_time.setVisibility(View.GONE);
        }

        RecordButtonBinding rec_btn = new RecordButtonBinding(root.findViewById(R.id.btn_capture), binding);

        binding.addObserver(_BeautySkin);

        FacingSwitcherBinding facing_buttton =
                new FacingSwitcherBinding(
                        binding,
                        root.findViewById(R.id.btn_switch_camera),
                        _BeautySkin);

        binding.addObserver(facing_buttton);

        View btn_self_timer = root.findViewById(R.id.btn_self_timer);

        SelfTimerButtonBinding self_timer_button =
                new SelfTimerButtonBinding(btn_self_timer, binding, _Tracker);

        // Constructing it registers it as the self-timer's listener and hides its views until a
        // countdown begins.
        SelfTimerNotificationBinding self_notify =
                new SelfTimerNotificationBinding(root, _SelfTimer);

        // Runs last, after the clip listener and every binding are in place.
        _ClipManager.dispatchChange();

        return root;
    }

    @Override
    public void onStart() {

        super.onStart();

        _ClipManager.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume starts the overlay and curtain before the session; pause stops the session first,
        // in the reverse order.
        _OverlayManager.onResume();

        _CurtainMediator.onResume();

        _Mediator.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        _Mediator.onPause();

        _OverlayManager.onPause();

        _CurtainMediator.onPause();

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clears the session's reference to a binding whose views are about to go away;
        // onCreateView installs a new one if the views are recreated.
        _Mediator.setBinding(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Destroy reaches the tracker, session, clip manager and beauty skin before the
        // framework's own teardown.
        _Tracker.onDestroy();

        _Mediator.onDestroy();

        _ClipManager.onDestroy();

        _BeautySkin.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Pairs with onRestoreInstanceState in onCreate.
        _Mediator.onSaveInstanceState(outState);
    }

    private RecordBeautifySkin _BeautySkin;
    private RecorderBinding binding;
    private FaceDetectClient _FaceClient;

    public void onBackPressed(boolean isQuit) {
        // Detaches whatever initiator the session currently holds before passing isQuit to the
        // binding.
        _Mediator.detachCurrentInitator();

        binding.setQuitCheckable(isQuit);
    }

    private final ClipManager.Listener _ClipManagerListener = new ClipManager.Listener() {
        @Override
        public void onClipListChange(ClipManager manager, int flag) {
            // On every clip list change while beauty is on, the session's progress value is turned
            // into a whiteness level and a smoothing radius by BeautySkinTool and applied to the
            // manager; with beauty off nothing is applied.
            if(_Mediator.getBeautyOn()) {
                int beauty_progress = _Mediator.getBeautyProgress();
                int whiteness = BeautySkinTool.getBeautyLevel(beauty_progress);
                int smoothness = BeautySkinTool.getBeautyRadius(beauty_progress);

                manager.applySkinBeautifierConfig(whiteness, smoothness);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final ClipManager cm = _ClipManager;

        switch (requestCode) {
            case REQUEST_PICK_FROM_DRAFT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri project_uri = data.getData();

                    // An OK result without a Uri is logged and ignored, leaving the current
                    // project unchanged.
                    if (null == project_uri) {
                        Log.e(TAG, "invalid response from project picker activity: uri is null");
                        break;
                    }

                    cm.setProjectUri(project_uri);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if(_Tracker != null) {
                        _Tracker.showBeautySkipTip();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public UIMode getPageMode() {
        return UIMode.RECORDER;
    }

    /**
     * Callbacks the session uses to reach the fragment; getContext returns the hosting activity,
     * which every toast below uses.
     */
    final RecorderSessionClient _SessionClient = new RecorderSessionClient() {

        @Override
        VideoSessionCreateInfo getCreateInfo() {
            return getHostActivity().getComponent().getCreateInfo();
        }

        @Override
        public Context getContext() {
            return getActivity();
        }

        @Override
        public void onFileCreationFailure() {
            Toast.makeText(getContext(), R.string.qupai_no_sdcard_exit, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecorderStartFailure() {
            Toast toast = Toast.makeText(getContext(), R.string.qupai_message_camera_acquisition_failure, Toast.LENGTH_SHORT);

            // The three failure toasts sit at the top center with their message text centered; the
            // camera start failure and camera error show the same message.
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);

            TextView textView = (TextView)toast.getView().findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);

            toast.show();
        }

        @Override
        void onRecorderNoMemory() {
            Toast toast = Toast.makeText(getContext(), R.string.qupai_message_no_memory_failure, Toast.LENGTH_SHORT);

            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);

            TextView textView = (TextView)toast.getView().findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);

            toast.show();
        }

        @Override
        public void onCameraError(int cameraError) {
            Toast toast = Toast.makeText(getContext(), R.string.qupai_message_camera_acquisition_failure, Toast.LENGTH_SHORT);

            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);

            TextView textView = (TextView)toast.getView().findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);

            toast.show();
        }


        @Override
        public void openGalleryPage() {
            // Assumes the host activity is a SessionPage so its page request can seed the drafts
            // request.
            SessionPage page = (SessionPage)getActivity();

            Intent intent =
                    new DraftsActivity.Request(page.getPageRequest())
                        .toIntent(getActivity())
            ;

            // project_type 0 is sent with the drafts request, and the result comes back to
            // onActivityResult under REQUEST_PICK_FROM_DRAFT.
            intent.putExtra("project_type", 0);

            startActivityForResult(intent, REQUEST_PICK_FROM_DRAFT);
        }

        @Override
        void cancelSession() {
            // Cancelling takes the same path as the system back key on the host activity.
            getActivity().onBackPressed();
        }

        @Override
        void nextStep() {
            // Queues the remaining face detection tasks for the clip manager before the host moves
            // forward from this page.
            _FaceClient.addRemainingFaceDetectTasks(_ClipManager);

            getHostActivity().onForward(VideoRecordFragment.this);
        }
    };

}
