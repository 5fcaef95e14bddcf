package com.duanqu.qupai.recorder;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.duanqu.qupai.android.camera.CameraClient;

/**
 * Puts the camera preview on the recorder's surface while the surface exists, and focuses where
 * the surface is tapped.
 */
public class PreviewLayoutBinding extends ACameraViewBinding
        implements SurfaceHolder.Callback, View.OnTouchListener {

    private final View _View;
    private AutoFocusControl _AutoFocusControl;

    public PreviewLayoutBinding(RecorderBinding binding, View surface_view) {
        super(binding);
        _View = surface_view;
        _View.setOnTouchListener(this);

        if (surface_view instanceof SurfaceView) {
            ((SurfaceView) surface_view).getHolder().addCallback(this);
        }
    }

    public void setAutoFocusControl(AutoFocusControl control) {
        _AutoFocusControl = control;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        _Holder.addSurface(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        _Holder.removeSurface(holder);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && _AutoFocusControl != null) {
            _AutoFocusControl.autoFocus(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public void onSessionAttach(CameraClient holder) {
        super.onSessionAttach(holder);
        _View.requestLayout();
    }
}
