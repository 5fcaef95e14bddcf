package com.duanqu.qupai.geom.android;

import android.graphics.Matrix;

/**
 * Splits an affine Matrix into translate · rotate · scale, the order in which
 * setTranslate(translateX, translateY), preRotate(getRotationDeg()), preScale(scaleX, scaleY)
 * build it again. The result stays in the fields until the next decomposeTSR.
 */
public class MatrixUtil {

    public float translateX;
    public float translateY;
    public float scaleX;
    public float scaleY;

    /**
     * Radians.
     */
    private float _Rotation;

    private final float[] _Values = new float[9];

    /**
     * A mirror comes out as a negative scaleY: a horizontal flip gives scale (1, -1) and a
     * rotation of 180 degrees.
     */
    public void decomposeTSR(Matrix m) {
        m.getValues(_Values);

        final float a = _Values[Matrix.MSCALE_X];
        final float b = _Values[Matrix.MSKEW_X];
        final float c = _Values[Matrix.MSKEW_Y];
        final float d = _Values[Matrix.MSCALE_Y];

        translateX = _Values[Matrix.MTRANS_X];
        translateY = _Values[Matrix.MTRANS_Y];

        scaleX = (float) Math.hypot(a, c);
        scaleY = scaleX == 0 ? 0 : (a * d - b * c) / scaleX;
        _Rotation = (float) Math.atan2(c, a);
    }

    public float getRotation() {
        return _Rotation;
    }

    public float getRotationDeg() {
        return (float) Math.toDegrees(_Rotation);
    }

    @Override
    public String toString() {
        return "T(" + translateX + ", " + translateY + ") R(" + getRotationDeg()
                + ") S(" + scaleX + ", " + scaleY + ")";
    }
}
