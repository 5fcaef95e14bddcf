/*
 * Contract for detectors that turn MotionEvents into gestures reported to an OnGestureListener.
 */
package com.duanqu.crop.view.overlay.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean isScaling();

    boolean onTouchEvent(MotionEvent motionEvent);

    void setOnGestureListener(OnGestureListener onGestureListener);
}
