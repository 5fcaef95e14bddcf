/*
 * Fills Detector's placement fields for one frame time from a FaceDetect client, converting the
 * client's video-space values to screen space.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.face.PositionInfo;
import com.duanqu.qupai.face.faceplusplus.FaceDetect;
import com.duanqu.qupai.project.DynamicImage;

/**
 * 通过faceplusplus 计算人脸
 * <p />
 */
public class TrackDetector3 extends Detector {

    FaceDetect client;

    public TrackDetector3 (FaceDetect fdc, int videoWidth, int screenWidth) {
        super(videoWidth, screenWidth);
        client = fdc;
    }


    public TrackDetector3 (FaceDetect fdc, int videoWidth, int screenWidth, int faceId) {
        super(videoWidth, screenWidth);
        client = fdc;
        this.faceId = faceId;
    }

    /**
     * Empty: this detector only uses the time-based overload below.
     */
    @Override
    public void detectFace(DynamicImage image, float[] points) {
    }

    @Override
    public boolean detectFace(DynamicImage image, long timeNano) {
        this.image = image;
        PositionInfo p;
        // With faceId -1 the client's getBigFace is asked, and the first hit locks faceId so later
        // frames follow that same face.
        if (faceId != -1) {
            p =client.getFace(image, this.faceId, timeNano);
        }else {
            p =client.getBigFace(image, timeNano);
        }
        // On failure it returns false and keeps the earlier values, except image.
        if (p == null || Float.isNaN(p.cx) || Float.isNaN(p.cy)) {
            return false;
        } else {
            rotate = p.rotation;
            if (faceId == -1) {
                faceId = p.id;
            }
            // Sizes and positions are scaled by screenWidth / p.videoWidth, so cx 360 with video
            // 720 and screen 1080 becomes 540. Rotation is copied unscaled.
            image_width = p.width * screenWidth / p.videoWidth;
            image_height = p.height * screenWidth / p.videoWidth;
            image_center_x = p.cx * screenWidth / p.videoWidth;
            image_center_y = p.cy * screenWidth / p.videoWidth;
            unit_x = p.unitWidth * screenWidth / p.videoWidth;
            unit_y = p.unitHeight * screenWidth / p.videoWidth;
            return true;
        }
    }
}
