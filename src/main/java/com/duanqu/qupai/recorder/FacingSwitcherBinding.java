package com.duanqu.qupai.recorder;

import android.view.View;

import com.duanqu.qupai.utils.Observable;
import com.duanqu.qupai.utils.Observer;

/**
 * Switches between the front and back camera while nothing records; hidden on a phone with one
 * camera.
 */
public class FacingSwitcherBinding implements View.OnClickListener, Observer {

    private final RecorderBinding _Binding;
    private final View _View;
    private final RecordBeautifySkin _BeautySkin;

    public FacingSwitcherBinding(RecorderBinding binding, View view, RecordBeautifySkin beauty_skin) {
        _Binding = binding;
        _View = view;
        _BeautySkin = beauty_skin;

        _View.setOnClickListener(this);
        _View.setVisibility(android.hardware.Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (_Binding.getSession().isLocked()) {
            return;
        }
        _Binding.getCameraClient().nextCamera();
        _BeautySkin.onCameraSwitch(_Binding.getCameraClient().isFrontCamera());
    }

    @Override
    public void update(Observable observable, Object content) {
        _View.setEnabled(!_Binding.getSession().isLocked());
    }
}
