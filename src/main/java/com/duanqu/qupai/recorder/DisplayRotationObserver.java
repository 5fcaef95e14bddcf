package com.duanqu.qupai.recorder;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows how the phone is held, in steps of 90 degrees (0, 90, 180, 270), between start and stop.
 * Subclasses hear of each change.
 */
public abstract class DisplayRotationObserver {

    private final OrientationEventListener _Listener;

    private int _Rotation;

    public DisplayRotationObserver(Context context) {
        _Listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // nearest quarter turn, e.g. 50 -> 90, 300 -> 270, 350 -> 0
                final int rotation = ((orientation + 45) / 90 % 4) * 90;
                if (rotation != _Rotation) {
                    _Rotation = rotation;
                    onRotationChange(rotation);
                }
            }
        };
    }

    public void start() {
        if (_Listener.canDetectOrientation()) {
            _Listener.enable();
        }
    }

    public void stop() {
        _Listener.disable();
    }

    public int getRotation() {
        return _Rotation;
    }

    protected abstract void onRotationChange(int rotation);
}
