/*
 * Creates a FaceDetectTask configured from a given VideoAnalyticsTaskSpec.
 */
package com.duanqu.qupai.vision;

import com.duanqu.qupai.face.VideoAnalyticsTaskSpec;

/**
 * 创建人脸识别任务
 */
public interface FaceDetectTaskFactory {

    FaceDetectTask newInstance(VideoAnalyticsTaskSpec spec);

}
