/*
 * Holds one frame's detection result as an array of faces; a null or empty array counts as zero
 * faces.
 */
package com.duanqu.qupai.face;

import com.duanqu.qupai.vision.FaceDetectResult;

import java.util.Arrays;

/**
 * 多个脸
 */
public class FaceSet extends FaceDetectResult {



    public Face[] faces;

    public FaceSet() {
    }


    @Override
    public int getFaceCount() {
        return faces != null && faces.length != 0 ? faces.length : 0;
    }


    @Override
    public Face get(int ix) {
        return faces[ix];
    }


    /**
     * Scans linearly and returns the first index whose id matches, or -1 when none matches or
     * faces is null.
     */
    @Override
    public int findFaceByID(int id) {

        if (faces != null) {
            final int len = faces.length;
            for (int ix = 0; ix < len; ++ix) {
                if (faces[ix].id == id)
                    return ix;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "FaceSet{" +
                "timeNano=" + timeNano +
                ", faces=" + Arrays.toString(faces) +
                '}';
    }
}
