/*
 * Holds one clip's face detection results, one entry per frame.
 */
package com.duanqu.qupai.face;

import com.duanqu.qupai.vision.FaceDetectResult;

import java.util.ArrayList;

/**
 * 脸模板
 * 
 */
public class FaceTemplate {
    public ArrayList<FaceDetectResult> faceset = new ArrayList<FaceDetectResult>();
}
