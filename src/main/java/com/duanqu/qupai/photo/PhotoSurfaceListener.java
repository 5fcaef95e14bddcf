package com.duanqu.qupai.photo;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.duanqu.qupai.android.camera.AutoFocusCallback;
import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CameraDevice;
import com.duanqu.qupai.recorder.FocusAreaMediator;

/**
 * Runs the camera preview on the photo surface while the surface exists, and focuses where it is
 * tapped.
 */
public class PhotoSurfaceListener
        implements SurfaceHolder.Callback, View.OnTouchListener, AutoFocusCallback {

    private final SurfaceView _View;
    private final CameraClient _Client;

    private ZoomIndicator _ZoomIndicator;
    private FocusAreaMediator _FocusArea;

    PhotoSurfaceListener(SurfaceView view, int width, int height, CameraClient client, SharedPreferences prefs) {
        _View = view;
        _Client = client;

        _View.getHolder().addCallback(this);
        _View.setOnTouchListener(this);
        _Client.setAutoFocusCallback(this);
    }

    public void setZoomIndicator(ZoomIndicator indicator) {
        _ZoomIndicator = indicator;
    }

    public void setFocusAreaMediator(FocusAreaMediator focus_area) {
        _FocusArea = focus_area;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        _Client.addSurface(holder);
        _Client.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        _Client.stopPreview();
        _Client.removeSurface(holder);
        if (_FocusArea != null) {
            _FocusArea.cancel();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            final int w = v.getWidth();
            final int h = v.getHeight();
            if (w > 0 && h > 0 && _Client.autoFocus(event.getX() / w, event.getY() / h, null)
                    && _FocusArea != null) {
                _FocusArea.onAutoFocusStart(event.getX(), event.getY());
            }
        }
        return true;
    }

    @Override
    public void onAutoFocus(boolean success, CameraDevice camera) {
        if (_FocusArea != null) {
            _FocusArea.onAutoFocus(success);
        }
    }

    @Override
    public void onAutoFocusMoving(boolean start, CameraDevice camera) {
    }
}
