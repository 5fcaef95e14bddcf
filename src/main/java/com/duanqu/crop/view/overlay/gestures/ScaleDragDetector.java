package com.duanqu.crop.view.overlay.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns touches into drags of one finger, flings and pinch scales.
 */
public class ScaleDragDetector implements GestureDetector, ScaleGestureDetector.OnScaleGestureListener {

    private final ScaleGestureDetector _ScaleDetector;
    private final float _TouchSlop;
    private final float _MinimumVelocity;

    private OnGestureListener _Listener;
    private VelocityTracker _VelocityTracker;
    private float _LastX;
    private float _LastY;
    private boolean _Dragging;

    public ScaleDragDetector(Context context) {
        _ScaleDetector = new ScaleGestureDetector(context, this);
        final ViewConfiguration conf = ViewConfiguration.get(context);
        _TouchSlop = conf.getScaledTouchSlop();
        _MinimumVelocity = conf.getScaledMinimumFlingVelocity();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        _Listener = listener;
    }

    @Override
    public boolean isScaling() {
        return _ScaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        _ScaleDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _VelocityTracker = VelocityTracker.obtain();
                _VelocityTracker.addMovement(ev);
                _LastX = ev.getX();
                _LastY = ev.getY();
                _Dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = ev.getX();
                final float y = ev.getY();
                final float dx = x - _LastX;
                final float dy = y - _LastY;
                if (!_Dragging) {
                    _Dragging = Math.sqrt(dx * dx + dy * dy) >= _TouchSlop;
                }
                if (_Dragging && !isScaling() && _Listener != null) {
                    _Listener.onDrag(dx, dy);
                }
                if (_Dragging || isScaling()) {
                    _LastX = x;
                    _LastY = y;
                }
                if (_VelocityTracker != null) {
                    _VelocityTracker.addMovement(ev);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                _LastX = ev.getX(remaining);
                _LastY = ev.getY(remaining);
                break;
            }
            case MotionEvent.ACTION_UP:
                if (_Dragging && _VelocityTracker != null && _Listener != null) {
                    _VelocityTracker.addMovement(ev);
                    _VelocityTracker.computeCurrentVelocity(1000);
                    final float vx = _VelocityTracker.getXVelocity();
                    final float vy = _VelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= _MinimumVelocity) {
                        _Listener.onFling(_LastX, _LastY, -vx, -vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (_VelocityTracker != null) {
                    _VelocityTracker.recycle();
                    _VelocityTracker = null;
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float factor = detector.getScaleFactor();
        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
            return false;
        }
        if (_Listener != null) {
            _Listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
