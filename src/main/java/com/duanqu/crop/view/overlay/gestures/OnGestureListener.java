/*
 * Receives gesture callbacks: drag offsets, fling start and velocity, and scaling about a focus
 * point.
 */
package com.duanqu.crop.view.overlay.gestures;

public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
