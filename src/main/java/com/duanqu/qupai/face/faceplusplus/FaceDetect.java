/*
 * Abstract base for face lookups keyed by a timestamp in nanoseconds: subclasses report whether a
 * face is present, return the largest face or a face by id mapped onto a DynamicImage, and return
 * the detection result for a moment. The default constructor uses a FacePPDataAdapter. Tracking
 * type defaults to TRACK_FACE.
 */
package com.duanqu.qupai.face.faceplusplus;

import com.duanqu.qupai.face.PositionInfo;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.vision.FaceDetectDataAdapter;
import com.duanqu.qupai.vision.FaceDetectResult;

public abstract class FaceDetect {

    public static final int TRACK_FACE = 0;
    public static final int TRACK_OBJECT = 1;

    /**
     * Locates and reads stored detection output for a media path. Subclasses load their face
     * templates through it.
     */
    protected final FaceDetectDataAdapter _Tools;

    public FaceDetect(FaceDetectDataAdapter tools) {
        _Tools = tools;
    }

    public FaceDetect() {
        this(new FacePPDataAdapter());
    }

    public abstract PositionInfo getBigFace(DynamicImage dongtu,long timeNano);

    public abstract PositionInfo getFace(DynamicImage dongtu,int faceID, long timeNano);

    public abstract boolean haveFace(long timeNano);

    public abstract FaceDetectResult getFrontFaceSet(long timenano);

    public abstract void saveInfo();

    public abstract void clearInfo();

    public abstract void writeToJson();

    public static interface DetectCallback {
        void onDetectCompletion();
    };

    public void registerDetectCallback(DetectCallback callback){

    }

    public void unRegisterDetectCallback(DetectCallback callback){}

    public int getTrackType(){
        return TRACK_FACE;
    }

    public boolean isTrackFace(){
        // Goes through getTrackType, so a subclass that overrides it to return TRACK_OBJECT makes
        // this false.
        return getTrackType() == TRACK_FACE;
    }

}
