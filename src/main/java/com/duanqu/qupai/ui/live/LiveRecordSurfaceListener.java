package com.duanqu.qupai.ui.live;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.duanqu.qupai.android.camera.Size;
import com.duanqu.qupai.presenter.LiveRecordPresenter;

/**
 * Hands the live preview surface to the presenter while it exists, passes its size on, and
 * focuses the camera where the preview is tapped.
 */
public class LiveRecordSurfaceListener implements SurfaceHolder.Callback, View.OnTouchListener {

    private final SurfaceView mSurfaceView;
    private final LiveRecordPresenter mPresenter;

    public LiveRecordSurfaceListener(SurfaceView surfaceView, LiveRecordPresenter presenter) {
        mSurfaceView = surfaceView;
        mPresenter = presenter;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mPresenter.setSurface(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mPresenter.changeSurfaceSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mPresenter.removeSurface(holder);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mPresenter.cameraFocus(new Point((int) event.getX(), (int) event.getY()),
                    new Size(mSurfaceView.getWidth(), mSurfaceView.getHeight()));
        }
        return true;
    }
}
