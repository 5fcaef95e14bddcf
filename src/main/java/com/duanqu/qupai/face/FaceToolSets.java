/*
 * Turns timed face-detection samples into overlay placements. All methods are static and keep no
 * state. A FaceTemplate's faceset is searched by timeNano, and the searches assume it is sorted in
 * ascending order. Outside the sampled range the end sample is reused, and inside it the
 * neighbouring samples are blended by positionInterpolate. Each face is a six-float keyPoint array
 * read as three points (indices 0-1, 2-3 and 4-5), from which the geometry helpers derive a
 * center, distances and a tilt; getDongTuPositionInfo combines these with a DynamicImage into a
 * PositionInfo.
 */
package com.duanqu.qupai.face;

import android.graphics.Matrix;
import android.util.Log;

import com.duanqu.qupai.geom.android.MatrixUtil;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.vision.FaceDetectResult;

import java.util.Iterator;
import java.util.List;

public class FaceToolSets {


    /**
     * Tag for the debug log that each positionInterpolate overload writes for its result.
     */
    public static final String TAG = "FaceToolSets";

    /**
     * Before the first sample, or at or after the last, the end sample only needs a nonzero face
     * count. Strictly between them, the nearest strictly earlier sample and the nearest strictly
     * later one must each yield a findBigFace result. Example with samples at 0, 100 and 200: time
     * 150 checks 100 and 200, and time 100 checks 0 and 200.
     */
    public static boolean haveFace(FaceTemplate faceTemplate, long timenano) {
        if (faceTemplate.faceset.size() == 0) {
            return false;
        }
        FaceDetectResult first = faceTemplate.faceset.get(0);
        FaceDetectResult last = faceTemplate.faceset.get(faceTemplate.faceset.size() - 1);
        if (timenano < first.timeNano) {
            if (first.getFaceCount() > 0) {
                return true;
            } else {
                return false;
            }
        } else if (timenano < last.timeNano) {
            FaceDetectResult closest = null, sec_closest = null;
            for (int i = 0; i < faceTemplate.faceset.size(); i++) {
                if (timenano < faceTemplate.faceset.get(i).timeNano) {
                    sec_closest = faceTemplate.faceset.get(i);
                    break;
                }
            }
            for (int i = faceTemplate.faceset.size() - 1; i >= 0; i--) {
                if (timenano > faceTemplate.faceset.get(i).timeNano) {
                    closest = faceTemplate.faceset.get(i);
                    break;
                }
            }
            if (closest == null || sec_closest == null) {
                return false;
            }
            if (findBigFace(closest) == null) {
                return false;
            }
            if (findBigFace(sec_closest) == null) {
                return false;
            }
            return true;
        } else {
            if (last.getFaceCount() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Step lookup that returns the last sample at or before timenano, clamped to the first or last
     * sample outside the range. Example with samples at 0, 100 and 200: 150 gives 100, -5 gives 0,
     * and 250 gives 200. It returns null for an empty faceset, or when no adjacent pair brackets
     * the time, which needs non-ascending times.
     */
    public static FaceDetectResult findFaceSet(FaceTemplate faceTemplate, long timenano) {
        if (faceTemplate.faceset.size() == 0) {
            return null;
        }
        if (timenano < faceTemplate.faceset.get(0).timeNano) {
            return faceTemplate.faceset.get(0);
        } else if (timenano < faceTemplate.faceset.get(faceTemplate.faceset.size() - 1).timeNano) {
            for (int i = 0; i < faceTemplate.faceset.size() - 1; i++) {
                if (timenano >= faceTemplate.faceset.get(i).timeNano && timenano < faceTemplate.faceset.get(i + 1).timeNano) {
                    return faceTemplate.faceset.get(i);
                }
            }
        } else {
            return faceTemplate.faceset.get(faceTemplate.faceset.size() - 1);
        }
        return null;

    }
    /**
     * Ranges are half-open (start <= t < finish), so a time equal to finishTimeNano matches the
     * next wrapper. Returns null for a null list or when no range matches.
     */
    public static FacesWrapper findTemplateWrapper(List<FacesWrapper> list, long timenano) {
        if (list != null) {
            Iterator<FacesWrapper> i = list.iterator();
            while (i.hasNext()) {
                FacesWrapper p = i.next();
                if (timenano >= p.startTimeNano && timenano < p.finishTimeNano) {
                    return p;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Returns the first entry with an equal videoFile, or null. Unlike the time overload, this one
     * dereferences the list and each videoFile directly, so both must be non-null.
     */
    public static FacesWrapper findTemplateWrapper(List<FacesWrapper> list, String videofile) {
        Iterator<FacesWrapper> i = list.iterator();
        while (i.hasNext()) {
            FacesWrapper p = i.next();
            if (p.videoFile.equals(videofile)) {
                return p;
            }
        }
        return null;    }

    /**
     * rotation is the negated sum of img.a (converted here from degrees to radians) and the face
     * tilt. width is img.fw times half the span between points 0-1 and 2-3, and height keeps the
     * image's h/w ratio. cy subtracts img.fy face heights, so a positive fy moves toward smaller
     * y. The raw center, unit sizes and the same keyPoint array are also stored.
     */
    public static PositionInfo getDongTuPositionInfo(DynamicImage img, float[] face) {
        PositionInfo positionInfo = new PositionInfo();
        float img_rot = (float) (img.a / 180.0f * Math.PI);
        positionInfo.rotation = -(img_rot + getFaceRotation(face));
        float right_end_x = getFaceCenterX(face) + img.fx * getFaceRightXWidth(face);
        float right_end_y = img.fw * getFaceRightXWidth(face);
        float left_end_x = getFaceCenterX(face) - img.fx * getFaceLeftXWidth(face);
        float left_end_y = img.fw * getFaceLeftXWidth(face);
        positionInfo.width = img.fw * getFaceXWidth(face);
        positionInfo.height = positionInfo.width * img.h / img.w;
        // With fx zero, cx shifts toward the side whose point lies farther from the center.
        // Example: points 0-1 at (0,10), 2-3 at (20,10) and center (12,10), with fw 2, give width
        // 20. The ends are 12+16 and 12-24, positionWidth is 40/20 = 2, and the end centers are 16
        // and 6, so cx = 11. Otherwise cx moves fx half-spans from the center.
        if (img.fx == 0) {
            float positionWidth = right_end_x + right_end_y - (left_end_x - left_end_y);
            positionWidth /= positionInfo.width;
            float left_end_cx = left_end_x - left_end_y / 2.0f / positionWidth;
            float right_end_cx = right_end_x + right_end_y / 2.0f / positionWidth;
            positionInfo.cx = (left_end_cx + right_end_cx) / 2.0f;

        } else {
            positionInfo.cx = getFaceCenterX(face) + img.fx * getFaceXWidth(face);
        }
        positionInfo.cy = getFaceCenterY(face) - img.fy * getFaceYHeight(face);
        positionInfo.fcx = getFaceCenterX(face);
        positionInfo.fcy = getFaceCenterY(face);
        positionInfo.unitWidth = getFaceXWidth(face);
        positionInfo.unitHeight = getFaceYHeight(face);
        positionInfo.points = face;
        return positionInfo;
    }

    /**
     * Computes the same placement, then applies draw_matrix as split by MatrixUtil. A null matrix
     * becomes a new identity Matrix. The matrix rotation is added to rotation, and scaleX and
     * scaleY multiply width and height. translateX and translateY shift cx and cy in units of the
     * face's half-span and center-to-point-4-5 distance. fcx, fcy, unitWidth, unitHeight and
     * points stay unset here.
     */
    public static PositionInfo getDongTuPositionInfo(DynamicImage img, float[] face, Matrix draw_matrix) {
        if (draw_matrix == null) {
            draw_matrix = new Matrix();
        }
        MatrixUtil matrixUtil = new MatrixUtil();
        matrixUtil.decomposeTSR(draw_matrix);
        PositionInfo positionInfo = new PositionInfo();
        float img_rot = (float) (img.a / 180.0f * Math.PI);
        positionInfo.rotation = -(img_rot + getFaceRotation(face)) + matrixUtil.getRotation();
        float right_end_x = getFaceCenterX(face) + img.fx * getFaceRightXWidth(face);
        float right_end_y = img.fw * getFaceRightXWidth(face);
        float left_end_x = getFaceCenterX(face) - img.fx * getFaceLeftXWidth(face);
        float left_end_y = img.fw * getFaceLeftXWidth(face);
        positionInfo.width = img.fw * getFaceXWidth(face) * matrixUtil.scaleX;
        positionInfo.height = img.fw * getFaceXWidth(face) * img.h / img.w * matrixUtil.scaleY;
        if (img.fx == 0) {
            float positionWidth = right_end_x + right_end_y - (left_end_x - left_end_y);
            // width already includes scaleX here, so the fx-zero centering divides by the scaled
            // width.
            positionWidth /= positionInfo.width;
            float left_end_cx = left_end_x - left_end_y / 2.0f / positionWidth;
            float right_end_cx = right_end_x + right_end_y / 2.0f / positionWidth;
            positionInfo.cx = (left_end_cx + right_end_cx) / 2.0f;

        } else {
            positionInfo.cx = getFaceCenterX(face) + img.fx * getFaceXWidth(face);
        }
        positionInfo.cy = getFaceCenterY(face) - img.fy * getFaceYHeight(face);

        positionInfo.cx += matrixUtil.translateX * getFaceXWidth(face);
        positionInfo.cy += matrixUtil.translateY * getFaceYHeight(face);
        return positionInfo;
    }

    /**
     * In the row-major order of Matrix.setValues, row 0 holds the vector from the center to point
     * 2-3 with x translation Cx. Row 1 holds the vector from point 4-5 to the center with y
     * translation Cy. The matrix is then pre-rotated by -img.a in degrees, as Matrix expects,
     * about (img.fx, img.fy).
     */
    @Deprecated
    public static Matrix getDisplayFaceToVideo(DynamicImage img, float face[]) {
        Matrix d2v_Matrix = new Matrix();
        float img_rot = -img.a;
        float mValues[] = new float[9];
        float Cx = getFaceCenterX(face);
        float Cy = getFaceCenterY(face);
        float Rxx = face[2];
        float Ryy = face[3];
        float Mxx = face[4];
        float Myy = face[5];

        float m00 = Rxx - Cx;
        float m01 = Ryy - Cy;
        float m02 = Cx;
        float m10 = Cx - Mxx;
        float m11 = Cy - Myy;
        float m12 = Cy;
        float m20 = 0.0f;
        float m21 = 0.0f;
        float m22 = 1.0f;
        mValues[0] = m00;
        mValues[1] = m01;
        mValues[2] = m02;
        mValues[3] = m10;
        mValues[4] = m11;
        mValues[5] = m12;
        mValues[6] = m20;
        mValues[7] = m21;
        mValues[8] = m22;
        d2v_Matrix.setValues(mValues);
        d2v_Matrix.preRotate(img_rot, img.fx, img.fy);
        return d2v_Matrix;
    }

    /**
     * Half the distance between points 0-1 and 2-3: (0,10) and (20,10) give 10.
     */
    public static float getFaceXWidth(float[] face) {
        float Rxx = face[2];
        float Ryy = face[3];
        float Lxx = face[0];
        float Lyy = face[1];
        return (float) Math.hypot(Rxx - Lxx, Ryy - Lyy) / 2.0f;
    }


    /**
     * Distance from the center to point 2-3: with center (12,10) and point (20,10) it is 8.
     */
    public static float getFaceRightXWidth(float[] face) {
        float Cx = getFaceCenterX(face);
        float Cy = getFaceCenterY(face);
        return (float) Math.hypot(Cx - face[2], Cy - face[3]);
    }

    /**
     * Distance from the center to point 0-1: 12 in the same example.
     */
    public static float getFaceLeftXWidth(float[] face) {
        float Cx = getFaceCenterX(face);
        float Cy = getFaceCenterY(face);

        return (float) Math.hypot(Cx - face[0], Cy - face[1]);
    }

    /**
     * Distance from the center to point 4-5: with point (12,30) and center (12,10) it is 20.
     */
    public static float getFaceYHeight(float[] face) {
        float Cx = getFaceCenterX(face);
        float Cy = getFaceCenterY(face);
        return (float) Math.hypot(Cx - face[4], Cy - face[5]);
    }

    // Foot of the perpendicular from the mouth point onto the line through both eyes.
    public static float getFaceCenterX(float[] face) {
        float cx, cy;
        float Lxx = face[0];
        float Lyy = face[1];
        float Rxx = face[2];
        float Ryy = face[3];
        float Mxx = face[4];
        float Myy = face[5];
        if (Lyy - Ryy != 0) {
            // The line through points 0-1 and 2-3 is written as x + K*y + C = 0, and point 4-5 is
            // moved along the normal (1, K) onto it. When both points share a y value, K's
            // division is avoided and the foot is point 4-5's x at that shared y.
            float K = -(Lxx - Rxx) / (Lyy - Ryy);
            float C = -Lxx - K * Lyy;
            cx = (K * K * Mxx - K * Myy - C) / (1 + K * K);
            cy = (-K * Mxx + Myy - K * C) / (1 + K * K);
        } else {
            cx = Mxx;
            cy = Myy;
        }
        return cx;
    }

    /**
     * Same projection, returning y. In the level case that is the shared y of points 0-1 and 2-3.
     */
    public static float getFaceCenterY(float[] face) {
        float cx, cy;
        float Lxx = face[0];
        float Lyy = face[1];
        float Rxx = face[2];
        float Ryy = face[3];
        float Mxx = face[4];
        float Myy = face[5];
        if (Lyy - Ryy != 0) {
            float K = -(Lxx - Rxx) / (Lyy - Ryy);
            float C = -Lxx - K * Lyy;
            cx = (K * K * Mxx - K * Myy - C) / (1 + K * K);
            cy = (-K * Mxx + Myy - K * C) / (1 + K * K);
        } else {
            cx = Mxx;
            cy = Lyy;
        }


        return cy;
    }

    /**
     * Tilt in radians: the asin of the negated y offset from the center to point 2-3, divided by
     * their distance. A level face gives 0. Example: center (0,0) and point (7.07,-7.07) give
     * asin(0.707) = pi/4.
     */
    public static float getFaceRotation(float[] face) {
        float vre_y;
        vre_y = face[3] - getFaceCenterY(face);
        return (float) Math.asin(-1 * vre_y / getFaceRightXWidth(face));
    }


    /**
     * Converts the same tilt to degrees, so pi/4 becomes 45.
     */
    public static float getFaceDegrees(float[] face) {
        return (float) (getFaceRotation(face) / Math.PI * 180.0f);
    }


    /**
     * Bounds are inclusive here, unlike haveFace. closest is the last sample at or before the time
     * and sec_closest the first at or after it, so an exact hit passes one sample twice with
     * weight 1. Example with samples at 0, 100 and 200: time 150 blends 100 and 200 with weight
     * 0.5.
     */
    public static PositionInfo getBigFace(DynamicImage img, FaceTemplate faceTemplate, long timenano) {
        if (faceTemplate.faceset.size() == 0) {
            return null;
        }
        FaceDetectResult first = faceTemplate.faceset.get(0);
        FaceDetectResult last = faceTemplate.faceset.get(faceTemplate.faceset.size() - 1);
        if (timenano < first.timeNano) {
            return positionInterpolate(img, first, first, timenano);
        } else if (timenano <= last.timeNano) {
            FaceDetectResult closest = null, sec_closest = null;
            for (int i = 0; i < faceTemplate.faceset.size(); i++) {
                if (timenano <= faceTemplate.faceset.get(i).timeNano) {
                    sec_closest = faceTemplate.faceset.get(i);
                    break;
                }
            }
            for (int i = faceTemplate.faceset.size() - 1; i >= 0; i--) {
                if (timenano >= faceTemplate.faceset.get(i).timeNano) {
                    closest = faceTemplate.faceset.get(i);
                    break;
                }
            }
            if (closest == null || sec_closest == null) {
                return null;
            }
            return positionInterpolate(img, closest, sec_closest, timenano);
        } else {
            return positionInterpolate(img, last, last, timenano);
        }
    }

    /**
     * Uses the same bracketing as getBigFace, but follows the face with the given id rather than
     * the biggest one.
     */
    public static PositionInfo getFace(DynamicImage img, FaceTemplate faceTemplate, int id, long timenano) {
        if (faceTemplate.faceset.size() == 0) {
            return null;
        }
        FaceDetectResult first = faceTemplate.faceset.get(0);
        FaceDetectResult last = faceTemplate.faceset.get(faceTemplate.faceset.size() - 1);
        if (timenano < first.timeNano) {
            return positionInterpolate(img, first, first, id, timenano);
        } else if (timenano <= last.timeNano) {
            FaceDetectResult closest = null, sec_closest = null;
            for (int i = 0; i < faceTemplate.faceset.size(); i++) {
                if (timenano <= faceTemplate.faceset.get(i).timeNano) {
                    sec_closest = faceTemplate.faceset.get(i);
                    break;
                }
            }
            for (int i = faceTemplate.faceset.size() - 1; i >= 0; i--) {
                if (timenano >= faceTemplate.faceset.get(i).timeNano) {
                    closest = faceTemplate.faceset.get(i);
                    break;
                }
            }
            if (closest == null || sec_closest == null) {
                return null;
            }
            return positionInterpolate(img, closest, sec_closest, id, timenano);
        } else {
            return positionInterpolate(img, last, last, id, timenano);
        }
    }

    /**
     * timeMill is subtracted from timeNano values, so it must be in the same unit. A zero span
     * (same sample twice) gives weight 1, meaning only before's values. Example: samples at 0 and
     * 100 with time 25 give weight 0.75.
     */
    public static PositionInfo positionInterpolate(DynamicImage img, FaceDetectResult before, FaceDetectResult after, long timeMill) {
        float weight;
        if (after.timeNano - before.timeNano == 0) {
            weight = 1.0f;
        } else {
            weight = ((float) (after.timeNano - timeMill)) / (after.timeNano - before.timeNano);
        }
        if (before.getFaceCount() == 0 || after.getFaceCount() == 0) {
            return null;
        }
        // The face followed is the biggest in before, and after must hold a face with the same id
        // or the result is null.
        Face beface = findBigFace(before);
        if (beface == null) {
            return null;
        }
        int afface_ix = after.findFaceByID(beface.id);
        if (afface_ix < 0) {
            return null;
        }
        Face afface = after.get(afface_ix);
        PositionInfo beinfo = getDongTuPositionInfo(img, beface.keyPoint);
        PositionInfo afinfo = getDongTuPositionInfo(img, afface.keyPoint);

        PositionInfo info = new PositionInfo();
        info.id = beface.id;
        info.videoWidth = beface.width;
        info.videoHeight = beface.height;
        // Linear blend where weight 1 gives before's value and 0 gives after's. With weight 0.75,
        // cx values 10 and 20 give 12.5. videoWidth and videoHeight come from before alone.
        info.cx = beinfo.cx * weight + afinfo.cx * (1 - weight);
        info.cy = beinfo.cy * weight + afinfo.cy * (1 - weight);
        info.width = beinfo.width * weight + afinfo.width * (1 - weight);
        info.height = beinfo.height * weight + afinfo.height * (1 - weight);
        info.rotation = beinfo.rotation * weight + afinfo.rotation * (1 - weight);
        info.unitWidth = beinfo.unitWidth * weight + afinfo.unitWidth * (1 - weight);
        info.unitHeight = beinfo.unitHeight * weight + afinfo.unitHeight * (1 - weight);
        Log.d(TAG, info.toString());
        return info;
    }

    /**
     * Weights and blends like the overload above, but looks up the caller's id in both samples and
     * returns null if either lacks it.
     */
    public static PositionInfo positionInterpolate(DynamicImage img, FaceDetectResult before, FaceDetectResult after, int id, long timeMill) {
        float weight;
        if (after.timeNano - before.timeNano == 0) {
            weight = 1.0f;
        } else {
            weight = ((float) (after.timeNano - timeMill)) / (after.timeNano - before.timeNano);
        }
        if (before.getFaceCount() == 0 || after.getFaceCount() == 0) {
            return null;
        }
        int beface_ix = before.findFaceByID(id);
        if (beface_ix < 0) {
            return null;
        }
        int afface_ix = after.findFaceByID(id);
        if (afface_ix < 0) {
            return null;
        }

        Face beface = before.get(beface_ix);
        Face afface = after.get(afface_ix);
        PositionInfo beinfo = getDongTuPositionInfo(img, beface.keyPoint);
        PositionInfo afinfo = getDongTuPositionInfo(img, afface.keyPoint);

        PositionInfo info = new PositionInfo();
        info.id = id;
        info.videoWidth = beface.width;
        info.videoHeight = beface.height;
        info.cx = beinfo.cx * weight + afinfo.cx * (1 - weight);
        info.cy = beinfo.cy * weight + afinfo.cy * (1 - weight);
        info.width = beinfo.width * weight + afinfo.width * (1 - weight);
        info.height = beinfo.height * weight + afinfo.height * (1 - weight);
        info.rotation = beinfo.rotation * weight + afinfo.rotation * (1 - weight);
        info.unitWidth = beinfo.unitWidth * weight + afinfo.unitWidth * (1 - weight);
        info.unitHeight = beinfo.unitHeight * weight + afinfo.unitHeight * (1 - weight);
        Log.d(TAG, info.toString());
        return info;
    }

    /**
     * Returns false for a null template, a null or empty faceset, or when no sample has a face of
     * nonzero area.
     */
    public static boolean haveFace(FaceTemplate faceTemplate) {
        if (faceTemplate == null || faceTemplate.faceset == null) {
            return false;
        }
        // Checks every detection result
        for (FaceDetectResult facesInfo : faceTemplate.faceset) {
            if (findBigFace(facesInfo) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The strict comparison from 0 keeps the earlier face on ties and never picks a face of zero
     * area, so a sample of only such faces gives null. Example: width-height products 40, 60 and
     * 60 pick the second face.
     */
    public static Face findBigFace(FaceDetectResult facesInfo) {
        if (facesInfo.getFaceCount() == 0) {
            return null;
        }
        Face f = null;
        float size = 0.0f;
        int mFaceCount = facesInfo.getFaceCount();
        for (int i = 0; i < mFaceCount; i++) {
            Face ftmp = facesInfo.get(i);
            float tmpsize = getXWidth(ftmp) * getYHeight(ftmp);
            if (tmpsize > size) {
                f = ftmp;
                size = tmpsize;
            }
        }
        return f;
    }

    /**
     * Distance from the center to point 2-3, as getFaceRightXWidth computes it, not the half-span
     * of getFaceXWidth.
     */
    public static float getXWidth(Face face) {
        float cx, cy, Rx, Ry;
        float[] facePoints = face.keyPoint;
        Rx = facePoints[2];
        Ry = facePoints[3];
        cx = getCenterX(face);
        cy = getCenterY(face);
        return (float) Math.hypot(cx - Rx, cy - Ry);
    }

    /**
     * Distance from the center to point 4-5, matching getFaceYHeight.
     */
    public static float getYHeight(Face face) {
        float cx, cy, Mx, My;
        float[] facePoints = face.keyPoint;
        Mx = facePoints[4];
        My = facePoints[5];
        cx = getCenterX(face);
        cy = getCenterY(face);
        return (float) Math.hypot(cx - Mx, cy - My);
    }

    /**
     * Same perpendicular-foot center as getFaceCenterX, read from face.keyPoint.
     */
    public static float getCenterX(Face face) {
        float cx, cy;
        float[] facePoints = face.keyPoint;
        float Lxx = facePoints[0];
        float Lyy = facePoints[1];
        float Rxx = facePoints[2];
        float Ryy = facePoints[3];
        float Mxx = facePoints[4];
        float Myy = facePoints[5];
        if (Lyy - Ryy != 0) {
            float K = -(Lxx - Rxx) / (Lyy - Ryy);
            float C = -Lxx - K * Lyy;
            cx = (K * K * Mxx - K * Myy - C) / (K * K + 1);
            cy = (-K * Mxx + Myy - K * C) / (K * K + 1);
        } else {
            cx = Mxx;
            cy = Myy;
        }
        return cx;
    }

    /**
     * Same as getFaceCenterY, so the level case returns point 0-1's y.
     */
    public static float getCenterY(Face face) {
        float cx, cy;
        float[] facePoints = face.keyPoint;
        float Lxx = facePoints[0];
        float Lyy = facePoints[1];
        float Rxx = facePoints[2];
        float Ryy = facePoints[3];
        float Mxx = facePoints[4];
        float Myy = facePoints[5];
        if (Lyy - Ryy != 0) {
            float K = -(Lxx - Rxx) / (Lyy - Ryy);
            float C = -Lxx - K * Lyy;
            cx = (K * K * Mxx - K * Myy - C) / (1 + K * K);
            cy = (-K * Mxx + Myy - K * C) / (1 + K * K);
        } else {
            cx = Mxx;
            cy = Lyy;
        }
        return cy;
    }

    /**
     * Tilt in radians, as getFaceRotation computes it.
     */
    public static float getRotation(Face face) {
        float vre_y;
        float[] facePoints = face.keyPoint;
        vre_y = facePoints[3] - getCenterY(face);
        return (float) Math.asin(-1 * vre_y / getXWidth(face));
    }
}
