/*
 * Connects a recorder session to its screen: it wires the close, next, gallery and save buttons,
 * the camera frame and the timeline. It also acts as a hub that relays camera callbacks and
 * clip-manager events to registered listeners. Session hooks (initiator, state, completion) all
 * end in notifyObservers, which refreshes button enablement before notifying the base observers.
 * Clip-list events reach the added listeners first and then update the gallery, next, timeline and
 * save views. The gallery and save buttons may be absent from the layout; the close button, next
 * button and camera frame are used without null checks.
 */
package com.duanqu.qupai.recorder;

import android.view.View;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.recorderui.R;
import com.duanqu.qupai.android.widget.AspectRatioLayout;
import com.duanqu.qupai.media.Recorder9;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.Observable;

import java.util.ArrayList;

public class RecorderBinding extends Observable implements CameraClient.Callback, ClipManager.Listener, ClipManager.OnClipChangeListener {


    private final Tracker                   _Tracker;

    private final RecorderSession           _Session;
    private final SelfTimerModel            _SelfTimer;

    /**
     * Camera callbacks are called in the order they were added. addCallback has no duplicate
     * check, unlike the two clip listener lists.
     */
    private final ArrayList<CameraClient.Callback>          _CallbackList = new ArrayList<CameraClient.Callback>();
    private final ArrayList<ClipManager.OnClipChangeListener> _ClipChangeListenerList = new ArrayList<ClipManager.OnClipChangeListener>();

    private final ArrayList<ClipManager.Listener> _ListenerList         = new ArrayList<ClipManager.Listener>();

    private final CancelButtonBinding   _CancelButton;
    private final NextStepButtonBinding _NextStepButton;
    private final GalleryButtonBinding  _GalleryButton;
    private final SaveButtonBinding     _SaveButton;
    private final TimelineBinding       _Timeline;
    private AspectRatioLayout _CameraFrame;

    public RecorderBinding(RecorderSession session, SelfTimerModel self_timer, Tracker tracker, View root) {
        _Session = session;
        _SelfTimer = self_timer;
        _Tracker = tracker;

        _CameraFrame = (AspectRatioLayout)root.findViewById(R.id.camera_frame);

        // The frame gets the session's video width and height as its original size, e.g. 720 and
        // 1280.
        _CameraFrame.setOriginalSize(session.getVideoWidth(), session.getVideoHeight());

        _CancelButton = new CancelButtonBinding(root);
        _NextStepButton = new NextStepButtonBinding(root);

        // The timeline reads from the session's clip manager, the same instance getClipManager
        // returns.
        _Timeline = new TimelineBinding(root, _Session.getClipManager());
        _GalleryButton = new GalleryButtonBinding(root);
        _SaveButton = new SaveButtonBinding(root);
    }

    public CameraClient getCameraClient() {
        return _Session.getCamera();
    }

    public RecorderSession getSession() { return _Session; }

    public SelfTimerModel getSelfTimer() { return _SelfTimer; }

    // CameraClient.Callback

    @Override
    public void onDeviceAttach(CameraClient client) {
        // Each camera event is passed unchanged to every registered callback.
        for(CameraClient.Callback t : _CallbackList) {
            t.onDeviceAttach(client);
        }
    }

    @Override
    public void onCaptureUpdate(CameraClient client) {
        for(CameraClient.Callback t : _CallbackList) {
            t.onCaptureUpdate(client);
        }
    }

    @Override
    public void onDeviceDetach(CameraClient client) {
        for(CameraClient.Callback t : _CallbackList) {
            t.onDeviceDetach(client);
        }
    }

    @Override
    public void onSessionAttach(CameraClient client) {
        for(CameraClient.Callback t : _CallbackList) {
            t.onSessionAttach(client);
        }
    }

    @Override
    public void onSessionDetach(CameraClient client) {
        for(CameraClient.Callback t : _CallbackList) {
            t.onSessionDetach(client);
        }
    }

    public void addCallback(CameraClient.Callback callback) { _CallbackList.add(callback); }

    /**
     * 录制会话的发起者
     * @param initiator
     */
    public void onInitiatorChange(RecorderSession.Initiator initiator) {

        // The initiator value is not used. All three session hooks only trigger a full refresh
        // with the session as content.
        notifyObservers(_Session);
    }

    public void onStateChange(RecorderSession.State state) {

        notifyObservers(_Session);
    }

    public void onCompletion(Recorder9 rec) {

        notifyObservers(_Session);
    }

    // Observable

    @Override
    public void notifyObservers(Object content) {
        // Views are refreshed before the base observers run, whatever content is passed.
        _CancelButton.update();
        _GalleryButton.update();
        _SaveButton.update();

        super.notifyObservers(content);
    }

    public void setQuitCheckable(boolean checked) {

        // Changes only the close button's activated state, not whether it is enabled.
        _CancelButton.onChecked(checked);
    }

    // ClipChangeListener

    public void addClipChangeListener(ClipManager.OnClipChangeListener listener) {

        // Adding the same listener twice is an assertion failure. Removing one that was never
        // added fails the assertion in the remove method. Matching uses equals.
        Assert.assertFalse(_ClipChangeListenerList.contains(listener));

        _ClipChangeListenerList.add(listener);
    }

    public void removeClipChangeListener(ClipManager.OnClipChangeListener listener) {

        boolean succ = _ClipChangeListenerList.remove(listener);

        Assert.assertTrue(succ);
    }

    // ClipManager.Listener

    @Override
    public void onClipListChange(ClipManager cm, int event) {

        // Listeners run before the views update, so a listener reading view state sees the
        // previous values.
        for(ClipManager.Listener l : _ListenerList) {
            l.onClipListChange(cm, event);
        }

        // Here the gallery gets its clip-dependent update (visibility). notifyObservers uses the
        // lock-dependent one (enabled).
        _GalleryButton.update(cm);
        _NextStepButton.update(cm);

        _Timeline.update();
        _SaveButton.update();
    }

    @Override
    public void onClipChange(ClipManager cm, Clip clip) {

        for(ClipManager.OnClipChangeListener l : _ClipChangeListenerList) {
            l.onClipChange(cm, clip);
        }

        // A clip change refreshes only the next button and the timeline; the gallery and save
        // buttons are left as they are.
        _NextStepButton.update(cm);
        _Timeline.update();
    }

    public void addListener(ClipManager.Listener listener) {

        Assert.assertFalse(_ListenerList.contains(listener));

        _ListenerList.add(listener);
    }

    public void removeListener(ClipManager.Listener listener) {

        boolean succ = _ListenerList.remove(listener);

        Assert.assertTrue(succ);
    }

    public ClipManager getClipManager() {

        return _Session.getClipManager();
    }

    private class CancelButtonBinding implements View.OnClickListener {

        private final View _View;

        CancelButtonBinding(View root) {
            _View = root.findViewById(R.id.closeBtn);
            _View.setOnClickListener(this);
        }

        void update() {
            // Enabled only when the session is unlocked and publishing has completed; if either
            // condition is false, the button is disabled.
            _View.setEnabled(!_Session.isLocked() && _Session.isPublishCompleted());
        }

        void onChecked(boolean checked) {
            _View.setActivated(checked);
        }

        @Override
        public void onClick(View v) {
            _Session.getClient().cancelSession();
        }
    }

    private class NextStepButtonBinding implements View.OnClickListener {

        private final View _View;

        NextStepButtonBinding(View root) {
            _View = root.findViewById(R.id.nextBtn);
            _View.setOnClickListener(this);
        }

        void update(ClipManager cm) {
            // Enabled once the clip manager reports its minimum duration reached. That minimum is
            // set in RecorderModule from the project options.
            _View.setEnabled(cm.isMinDurationReached());
        }

        @Override
        public void onClick(View v) {
            // Tracking is sent only when the session accepts the request.
            if(_Session.requestNextStep()) {
                _Tracker.track(R.id.qupai_event_record_manualnext);
            }
        }
    }

    /**
     * 相册切换按钮
     */
    private class GalleryButtonBinding implements View.OnClickListener {

        private View _View;

        GalleryButtonBinding(View root) {
            _View = root.findViewById(R.id.btn_gallery);

            if( _View != null) {
                _View.setOnClickListener(this);
            }
        }

        void update(ClipManager cm) {

            if(_View != null) {

                // Shown only while no clips exist. Visibility is set through the tracker rather
                // than on the view directly.
                _Tracker.setVisibility(_View, cm.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }

        void update() {

            if(_View != null) {
                // Enabled unless the session is locked, independently of the visibility set by the
                // clip-based update.
                _View.setEnabled(! _Session.isLocked());
            }
        }

        @Override
        public void onClick(View v) {
            _Tracker.onClick(v);
            _Session.getClient().openGalleryPage();
        }
    }

    /**
     * 保存按钮
     */
    private class SaveButtonBinding implements View.OnClickListener {

        private final View _View;

        SaveButtonBinding(View root) {
            _View = root.findViewById(R.id.btn_save);

            if(_View != null) {
                _View.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {

            _Tracker.onClick(v);
            _Session.save();
        }

        private void update() {

            if(_View != null) {
                // Follows isSavable and is refreshed on every notification and every clip-list
                // change.
                _View.setEnabled(_Session.isSavable());
            }
        }
    }
}
