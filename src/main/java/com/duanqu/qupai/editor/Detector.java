/*
 * Holds per-face tracking state (image center, unit sizes, face center, key points) for subclasses
 * to fill in through detectFace. Also offers shared geometry tests on that state, measured in
 * screen pixels.
 */
package com.duanqu.qupai.editor;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;

import com.duanqu.qupai.project.DynamicImage;

public abstract class Detector {

    public DynamicImage image;
    public int faceId = -1;

    public float image_height;
    public float image_width;
    public float image_center_x;
    public float image_center_y;
    public float rotate;
    public float unit_x;
    public float unit_y;

    public float face_center_x;
    public float face_center_y;

    public Matrix faceMatrix;
    public float[] keyPoints;

    public int videoWidth;
    public int screenWidth;

    public Detector(int videoWidth,int screenWidth) {
        this.screenWidth = screenWidth;
        this.videoWidth = videoWidth;
    }

    public abstract void detectFace(DynamicImage image, float[] matrix);

    public boolean detectFace(DynamicImage image, long timenano) {
        return false;
    }

    /**
     * Reports loss of track when the new point lies farther than 0.7 × unit_x from the image
     * center; with unit_x = 100 the limit is 70 pixels.
     */
    public boolean isOutofTrack(float new_x, float new_y) {
        float distence = PointF.length(new_x - image_center_x, new_y - image_center_y);
        if (distence > 0.7 * unit_x) {
            return true;
        }
        return false;
    }

    /**
     * The face, taken as 2 × unit_x wide, must exceed 30/640 of the screen width in integer math:
     * screenWidth 720 gives 21600/640 = 33. Its center must then lie strictly inside
     * 0..screenWidth on both axes and be more than a fifth of the image width and height from the
     * nearer edge.
     */
    public boolean isFaceNeedTrack() {
        boolean track = false;
        float face_width_mapping_screen = 30 * screenWidth / 640;
        float face_width_mapping = unit_x * 2;
        if (face_width_mapping > face_width_mapping_screen) {
            track = true;
        }

        if (track) {
            Log.d("IMAGE", "center_x : " + image_center_x + "  center_y : " + image_center_y);

            if (image_center_x <= 0 || image_center_y <= 0 || image_center_x >= screenWidth || image_center_y >= screenWidth)
                return false;

            float x_distence = Math.min(image_center_x, screenWidth - image_center_x);
            float y_distence = Math.min(image_center_y, screenWidth - image_center_y);

            if (x_distence > image_width / 5 && y_distence > image_height / 5)
                return true;
        }
        return false;
    }

    /**
     * Scales a video-space coordinate to screen pixels: with videoWidth 480 and screenWidth 720, x
     * = 240 maps to 360.
     */
    protected float transformPoint(float x){
        return screenWidth * x / videoWidth;
    }
}
