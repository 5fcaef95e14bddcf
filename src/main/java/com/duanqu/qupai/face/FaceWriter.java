/*
 * Contract for storing faces and converting camera faces through a matrix.
 */
package com.duanqu.qupai.face;

import android.graphics.Matrix;
import android.hardware.Camera;

public interface FaceWriter {
    void write(Face[] faces);
    Face[] transform(Matrix d2iMatrix, Camera.Face[] tmpFace);
}
