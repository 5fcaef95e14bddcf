/*
 * Turns a fling into one of four direction callbacks, chosen by how far the finger travelled and
 * how fast. Subclasses implement the four abstract methods, and onFling measures start-minus-end
 * distance and calls at most one of them.
 */
package com.duanqu.qupai.Interface;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class DirectionFlingDetectorListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Offsets are start minus end, so positive means the finger moved left or up, and the right
     * and down limits are negative.
     */
    private static final int LEFT_MIN_OFFSET = 200;
    private static final int UP_MIN_OFFSET = 200;
    private static final int RIGHT_MIN_OFFSET = -200;
    private static final int DOWN_MIN_OFFSET = -200;
    private static final int HORIZONTAL_MIN_VELOCITY = 100;
    private static final int VERTICAL_MIN_VELOCITY = 100;

    @Override
    public boolean onDown(MotionEvent e) {
        // Reports the down event as handled so the detector keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        float  horizontalOffSet = e1.getX() - e2.getX();
        float verticalOffSet = e1.getY() - e2.getY();

        float velocityXAbs = Math.abs(velocityX);
        float velocityYAbs = Math.abs(velocityY);
        Log.d("Fling", "==== verticalOffSet = " + verticalOffSet + ", velocityYAbs = " +
                velocityYAbs + ", horizontalOffset = " +
                horizontalOffSet + ", velocityXAbs = "
                + velocityXAbs + "====");
        // Horizontal tests come first, so a diagonal fling passing both limits counts as left or
        // right; x from 500 to 250 at 300 px/s gives offset 250 and calls onLeftFling.
        if (horizontalOffSet > LEFT_MIN_OFFSET && velocityXAbs > HORIZONTAL_MIN_VELOCITY) {
            onLeftFling();
        } else if (horizontalOffSet < RIGHT_MIN_OFFSET && velocityXAbs > HORIZONTAL_MIN_VELOCITY) {
            onRightFling();
        } else if (verticalOffSet > UP_MIN_OFFSET && velocityYAbs > VERTICAL_MIN_VELOCITY) {
            Log.d("Fling", "==== onUpFling ====");
            onUpFling();
        } else if (verticalOffSet < DOWN_MIN_OFFSET && velocityYAbs > VERTICAL_MIN_VELOCITY) {
            onDownFling();
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }

    public abstract void onLeftFling();
    public abstract void onRightFling();
    public abstract void onUpFling();
    public abstract void onDownFling();
}
