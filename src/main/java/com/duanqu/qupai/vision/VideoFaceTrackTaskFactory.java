/*
 * Creates VideoFaceTrackTask instances that share one model byte array and face limit, each
 * configured from the given spec before it is returned.
 */
package com.duanqu.qupai.vision;

import com.duanqu.qupai.face.VideoAnalyticsTaskSpec;

public class VideoFaceTrackTaskFactory implements FaceDetectTaskFactory {

    public final static String MODEL_PATH = "Qupai/FaceDynamic/face_key_data_135.dat";

    final private byte[] _ModelData;
    final private int _MaxFaceCount;

    public VideoFaceTrackTaskFactory(final byte[] model, final int max_face_count) {
        _ModelData = model;
        _MaxFaceCount = max_face_count;
    }

    public FaceDetectTask newInstance(VideoAnalyticsTaskSpec spec) {
        VideoFaceTrackTask task = new VideoFaceTrackTask(_ModelData, _MaxFaceCount);
        // setSpec has run before the caller can call start.
        task.setSpec(spec);
        return task;
    }

}
