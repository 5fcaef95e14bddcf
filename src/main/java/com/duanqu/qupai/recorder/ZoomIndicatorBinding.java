package com.duanqu.qupai.recorder;

import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.android.camera.CameraClient;

/**
 * The zoom indicator of the recorder. The camera client offers no zoom, so the preview always
 * stands at 1x and the indicator stays hidden with each new session.
 */
public class ZoomIndicatorBinding extends ACameraViewBinding {

    private final TextView _View;

    public ZoomIndicatorBinding(RecorderBinding binding, TextView view) {
        super(binding);
        _View = view;
        _View.setVisibility(View.GONE);
    }

    @Override
    public void onSessionAttach(CameraClient holder) {
        _View.setVisibility(View.GONE);
    }
}
