package com.duanqu.qupai.recorder;

import android.view.View;

import com.duanqu.qupai.face.faceplusplus.FaceDetectClient;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.utils.Observable;
import com.duanqu.qupai.utils.Observer;

/**
 * Deletes the last clip in two taps: the first selects it on the timeline, the second removes it
 * (and its face detection work). Shown while there are clips, usable while nothing records.
 */
public class DeleteButtonBinding
        implements View.OnClickListener, ClipManager.Listener, ClipManager.OnClipChangeListener, Observer {

    private final View _View;
    private final RecorderSession _Session;
    private final RecorderTracker _Tracker;
    private final FaceDetectClient _FaceClient;

    public DeleteButtonBinding(View view, RecorderBinding binding,
                               RecorderTracker tracker, FaceDetectClient face_client) {
        _View = view;
        _Session = binding.getSession();
        _Tracker = tracker;
        _FaceClient = face_client;

        _View.setOnClickListener(this);
        binding.addListener(this);
        binding.addClipChangeListener(this);
        binding.addObserver(this);
    }

    @Override
    public void onClick(View v) {
        _Tracker.onClick(v);

        final ClipManager cm = _Session.getClipManager();
        if (cm.isEmpty() || _Session.isLocked()) {
            return;
        }

        if (!cm.isLastClipSelected()) {
            cm.setLastClipSelected(true);
        } else {
            final Clip last = cm.getClip(cm.getClipCount() - 1);
            if (_FaceClient != null && last != null) {
                _FaceClient.removeTaskByVideoFile(last.src);
            }
            _Session.removeLastClip();
        }
        update();
    }

    private void update() {
        final ClipManager cm = _Session.getClipManager();
        _View.setVisibility(cm.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        _View.setEnabled(!_Session.isLocked());
        _View.setActivated(cm.isLastClipSelected());
    }

    @Override
    public void onClipListChange(ClipManager cm, int event) {
        update();
    }

    @Override
    public void onClipChange(ClipManager cm, Clip clip) {
        update();
    }

    @Override
    public void update(Observable observable, Object content) {
        update();
    }
}
