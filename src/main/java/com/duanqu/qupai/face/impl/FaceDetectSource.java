package com.duanqu.qupai.face.impl;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;

import com.duanqu.qupai.face.Face;
import com.duanqu.qupai.face.FaceWriter;

public class FaceDetectSource implements FaceReceiver {

    public static final String TAG = "FaceDetectSource";

    private FaceWriter _Writer;

    private Matrix _DisplayMatrix = new Matrix();

    /**
     * Maps camera face coordinates (-1000..1000 on both axes) to view pixels. With width 720, x =
     * -1000 scales to -360 and is shifted to 0, and x = 1000 ends at 720. The crop then shifts x
     * by -left and y by -top.
     */
    public FaceDetectSource(int width, int height, RectF cropRect){

        _DisplayMatrix.postScale(width/2000f,height/2000f);
        _DisplayMatrix.postTranslate(width / 2f, height / 2f);

        _DisplayMatrix.postTranslate(-1 * cropRect.left, -1 * cropRect.top);

    }

    public void setFaceWriter(FaceWriter writer) {

        _Writer = writer;

    }

    @Override
    public void write(Camera.Face[] data){

        for(Camera.Face f : data){
            Log.d(TAG, "id: " + f.id);
            Log.d(TAG, "leftEye pos: " + f.leftEye);
            Log.d(TAG, "rightEye pos: " + f.rightEye);
            Log.d(TAG, "mouth pos: " + f.mouth);
            Log.d(TAG, "score: " + f.score);
        }
        // With no writer, faces are only logged and then dropped.
        if(_Writer != null){
            Face[] f = _Writer.transform(_DisplayMatrix, data);
            _Writer.write(f);
        }

    }

}
