package com.duanqu.qupai.photo;

import android.view.View;

import com.duanqu.qupai.beautyskin.BeautySkin;
import com.duanqu.qupai.render.BeautyRenderer;

import java.util.ArrayList;

/**
 * The beauty button of the photo page: turns the renderer's beauty effect on and off, keeps its
 * degree and tells the registered listeners. The effect is on by default for the front camera only.
 */
public class PhotoBeautySkinListener
        implements View.OnClickListener, BeautySkin, PhotoSwitchCameraListener.OnCameraSwitchListener {

    interface OnBeautyEnabledListener {
        void onBeautyEnabled(boolean enable);
    }

    private static final int DEFAULT_DEGREE = 80;

    private final View _Button;
    private final BeautyRenderer _Renderer;
    private final ArrayList<OnBeautyEnabledListener> _Listeners = new ArrayList<OnBeautyEnabledListener>();

    private boolean _Enabled;
    private int _Degree = DEFAULT_DEGREE;

    PhotoBeautySkinListener(View button, BeautyRenderer renderer) {
        _Button = button;
        _Renderer = renderer;
        _Button.setOnClickListener(this);
        _Renderer.updateProgress(_Degree);
    }

    public void addOnBeautyEnabledListener(OnBeautyEnabledListener listener) {
        _Listeners.add(listener);
    }

    @Override
    public void onClick(View v) {
        enableBeautySkin(!_Enabled);
    }

    @Override
    public void enableBeautySkin(boolean enable) {
        _Enabled = enable;
        _Renderer.setBeautyOn(enable);
        _Button.setActivated(enable);
        for (OnBeautyEnabledListener l : _Listeners) {
            l.onBeautyEnabled(enable);
        }
    }

    @Override
    public boolean isBeautySkinEnabled() {
        return _Enabled;
    }

    @Override
    public void setBeautySkinDegree(int degree) {
        _Degree = degree;
        _Renderer.updateProgress(degree);
    }

    @Override
    public int getBeautySkinDegree() {
        return _Degree;
    }

    @Override
    public void onCameraSwitch(boolean isCameraFront) {
        enableBeautySkin(isCameraFront);
    }
}
