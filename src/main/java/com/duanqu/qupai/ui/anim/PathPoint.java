package com.duanqu.qupai.ui.anim;

/**
 * A point on an animation path.
 */
public class PathPoint {

    public float mX;
    public float mY;

    private PathPoint(float x, float y) {
        mX = x;
        mY = y;
    }

    public static PathPoint moveTo(float x, float y) {
        return new PathPoint(x, y);
    }
}
