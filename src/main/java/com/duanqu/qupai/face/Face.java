/*
 * Holds one detected face: three key points stored as x, y pairs at the indexed slots, a tracking
 * id, and the width and height that its key points are scaled against.
 */
package com.duanqu.qupai.face;

import java.util.Arrays;

/**
 * 人脸
 */
public class Face {


    public static final int LEFT_EYE_X = 0;
    public static final int LEFT_EYE_Y = 1;
    public static final int RIGHT_EYE_X = 2;
    public static final int RIGHT_EYE_Y = 3;
    public static final int MOUTH_X = 4;
    public static final int MOUTH_Y = 5;

    /**
     * X,Y for 3 key point
     */
    public final float keyPoint[] = new float[6];

    public int id;

    public int width;
    public int height;

    @Override
    public String toString() {
        return "Face{" +
                "keyPoint=" + Arrays.toString(keyPoint) +
                ", id=" + id +
                '}';
    }
}
