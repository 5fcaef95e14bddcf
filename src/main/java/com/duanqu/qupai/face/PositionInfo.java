/*
 * Mutable record filled by FaceToolSets. cx, cy, width, height and rotation (radians) place an
 * overlay; fcx and fcy hold the face center, unitWidth and unitHeight the scale units, points the
 * keyPoint array, and id the face. toString omits fcx, fcy, points and id.
 */
package com.duanqu.qupai.face;

public class PositionInfo {
    public float cx;
    public float cy;
    public float fcx;
    public float fcy;
    public float width;
    public float height;
    public float rotation;

    @Override
    public String toString() {
        return "PositionInfo{" +
                "cx=" + cx +
                ", cy=" + cy +
                ", width=" + width +
                ", height=" + height +
                ", rotation=" + rotation +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", unitWidth=" + unitWidth +
                ", unitHeight=" + unitHeight +
                '}';
    }

    public float videoWidth;
    public float videoHeight;
    public float unitWidth;
    public float unitHeight;
    public float[] points;
    public int id;

}
