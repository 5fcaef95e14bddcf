/*
 * JSON shape of a stored detection file: an array of face sets.
 */
package com.duanqu.qupai.face.faceplusplus;

import com.duanqu.qupai.face.FaceSet;

public class FacePPData {
    public FaceSet[] faceset;
}
