/*
 * Binds a video file and its half-open time range to a display matrix and a mutable face template.
 * FaceToolSets.findTemplateWrapper selects wrappers by either key.
 */
package com.duanqu.qupai.face;

import android.graphics.Matrix;

public class FacesWrapper {
    public final long startTimeNano;
    public final long finishTimeNano;
    public final Matrix displayMatrix;
    public final String videoFile;
    public FaceTemplate faceTemplate;

    public FacesWrapper(String videofile, long startTimeNano, long finishTimeNano, Matrix displayMatrix) {
        videoFile = videofile;
        this.startTimeNano = startTimeNano;
        this.finishTimeNano = finishTimeNano;
        this.displayMatrix = displayMatrix;
    }
}
