/*
 * Works out face placement from three points the user marked on screen. detectFace scales the
 * points from video width to screen width, builds an affine matrix from them with
 * getDisplayFaceToVideo, decomposes it for rotation and scale, and fills the fields inherited from
 * Detector. The helpers read the array as three x,y pairs: the first two define a line and the
 * third is projected onto it. The foot of that perpendicular is used as the face center. Its
 * distances to the second and third pairs give the two face units.
 */
package com.duanqu.qupai.editor;

import android.graphics.Matrix;
import android.util.Log;

import com.duanqu.qupai.geom.android.MatrixUtil;
import com.duanqu.qupai.project.DynamicImage;

/**
 * 通过用户操作计算人脸
 * <p />
 */
public class TrackDetector2 extends Detector{

    private final MatrixUtil MATRIX_UTIL = new MatrixUtil();

    public TrackDetector2 (int videoWidth, int screenWidth) {
        super(videoWidth, screenWidth);
    }

    @Override
    public void detectFace(DynamicImage image, float[] points) {
        this.image = image;
        // keyPoints holds every input coordinate passed one by one through transformPoint.
        keyPoints = new float[points.length];
        for(int i = 0; i < points.length; i ++) {
            keyPoints[i] = transformPoint(points[i]);
        }

        // mapPoints fills this 6-float array, so it reads three pairs and points needs at least
        // six values. For example, screen 1080 over video 720 gives a ratio of 1.5.
        float[] realPoints = new float[6];
        Matrix m = new Matrix();
        float ratio = (float) screenWidth / (float) videoWidth;
        m.postScale(ratio ,ratio);
        m.mapPoints(realPoints, points);

        this.faceMatrix = getDisplayFaceToVideo(image, realPoints);
        MATRIX_UTIL.decomposeTSR(faceMatrix);
        this.rotate = -1 * MATRIX_UTIL.getRotation();
        // Width is image.fw times the decomposed X scale; height keeps the image's h/w aspect.
        image_width = image.fw * MATRIX_UTIL.scaleX;
        image_height = image_width * image.h / image.w;
        float[] center = new float[] {
                image.fx, image.fy
        };
        // The image anchor (fx, fy) is mapped through faceMatrix to give the on-screen image
        // center.
        faceMatrix.mapPoints(center);
        image_center_x = center[0];
        image_center_y = center[1];
        face_center_x = transformPoint(getFaceCenterX(points));
        face_center_y = transformPoint(getFaceCenterY(points));
        unit_x = transformPoint(getFaceXWidth(points));
        unit_y = transformPoint(getFaceYHeight(points));
    }

    /**
     * 用户识别到的人脸在屏幕上的坐标到视频原始数据的变换矩阵
     */
    public Matrix getDisplayFaceToVideo (DynamicImage image, float[] points) {
        Matrix m = new Matrix();

        float[] map = new float[9];
        float img_rot = -1 * image.a;
        float Cx = this.getFaceCenterX(points);
        float Cy = this.getFaceCenterY(points);
        float Rx = points[2];
        float Ry = points[3];
        float Mx = points[4];
        float My = points[5];
        // Values are row-major, and the translation entries are the foot point, so (0,0) maps to
        // the face center.
        map[0] = Rx - Cx; map[1] = Ry - Cy; map[2] = Cx;
        map[3] = Cx- Mx; map[4] = Cy- My; map[5] = Cy;
        map[6] = 0; map[7] = 0; map[8] = 1.0f;
        m.setValues(map);

        // preRotate applies the image angle (in degrees, negated) to input points before the face
        // mapping.
        m.preRotate(img_rot, image.fx, image.fy); // 绕图片中心点叠加图片旋转角度
        return m;
    }

    public float getFaceXWidth (float[] array) {
        float centerx = getFaceCenterX(array);
        float centery = getFaceCenterY(array);
        return (float) Math.hypot(centerx - array[2], centery - array[3]);
    }

    public float getFaceYHeight (float[] array) {
        float centerx = getFaceCenterX(array);
        float centery = getFaceCenterY(array);
        return (float) Math.hypot(centerx - array[4], centery - array[5]);
    }

    public float getFaceCenterX (float[] array) {
        float Rx = array[0], Ry = array[1], Mx = array[2], My = array[3], Cx = array[4], Cy = array[5];
        // A horizontal line through the first two pairs makes k undefined; the foot is then simply
        // (array[4], array[1]).
        if ((Ry - My) == 0) {
            return Cx;
        }
        // The line through the first two pairs is x + k*y + b = 0. For (0,0), (2,2) and (2,0): k =
        // -1 and b = 0, so the foot of the third point is (1,1).
        float k = (Rx - Mx) * -1.0f / (Ry - My);
        float b = -1 * Rx - k * Ry;
        float x = (k * k * Cx - k*Cy - b) / (k * k + 1);
        float y = (-1 * k * Cx + Cy - k * b) / (k * k + 1);
        // 校验投影点是否落在直线上
        if (k * y + x + b > 0.001) {
            Log.e("TrackDetector", "Calculate is wrong");
        }
        return x;
    }

    public float getFaceCenterY (float[] array) {
        float Rx = array[0], Ry = array[1], Mx = array[2], My = array[3], Cx = array[4], Cy = array[5];
        if ((Ry - My) == 0) {
            return Ry;
        }
        float k = (Rx - Mx) * -1.0f / (Ry - My);
        float b = -1 * Rx - k * Ry;
        // Same projection as getFaceCenterX, returning the y of the foot; for the example above it
        // gives 1.
        return (-1 * k * Cx + Cy - k * b) / (1 + k * k);
    }


    public float getFaceRotation (float[] array) {
        float vre_y = array[3] - getFaceCenterY(array);
        float yw = getFaceXWidth(array);
        // Result is in radians, and NaN when the first width is zero.
        return (float) Math.asin(-1 * vre_y / yw);
    }
}
