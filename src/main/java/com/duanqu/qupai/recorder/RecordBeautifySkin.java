package com.duanqu.qupai.recorder;

import android.view.View;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.render.BeautySkinTool;
import com.duanqu.qupai.utils.Observable;
import com.duanqu.qupai.utils.Observer;

/**
 * The beauty button of the recorder and the camera surface it applies to. Turning beauty on gives
 * the clip being recorded the beautifier of the saved progress; the button cannot change while a
 * clip records.
 */
public class RecordBeautifySkin implements View.OnClickListener, Observer {

    private final RecorderSession _Session;
    private final View _SurfaceView;
    private final View _Button;

    private RecorderBinding _Binding;

    public RecordBeautifySkin(View root, RecorderSession session) {
        _Session = session;
        _SurfaceView = root.findViewById(R.id.camera_surface);
        _Button = root.findViewById(com.duanqu.qupai.android.recorderui.R.id.beautyBtn);
    }

    public View getSurfaceView() {
        return _SurfaceView;
    }

    public void onCreateView(RecorderBinding binding, VideoActivity activity) {
        _Binding = binding;
        if (_Button != null) {
            _Button.setOnClickListener(this);
            _Button.setVisibility(_Session.isBeautyViewOn() ? View.VISIBLE : View.GONE);
            _Button.setActivated(_Session.getBeautyOn());
        }
    }

    void onCameraSwitch(boolean front) {
        update(null, _Session);
    }

    @Override
    public void onClick(View v) {
        if (_Session.isRecording()) {
            return;
        }
        final boolean on = !_Session.getBeautyOn();
        _Session.setBeautyOn(on);
        v.setActivated(on);

        final int progress = _Session.getBeautyProgress();
        _Session.getClipManager().applySkinBeautifierConfig(
                on ? BeautySkinTool.getBeautyLevel(progress) : 0,
                on ? BeautySkinTool.getBeautyRadius(progress) : 0);
    }

    @Override
    public void update(Observable observable, Object content) {
        if (_Button != null) {
            _Button.setEnabled(!_Session.isRecording());
            _Button.setActivated(_Session.getBeautyOn());
        }
    }

    public void onDestroy() {
        if (_Button != null) {
            _Button.setOnClickListener(null);
        }
        _Binding = null;
    }
}
