/*
 * Stores detection output as JSON next to the video, at the video path plus the .facePP suffix,
 * and reads it back into a FaceTemplate. isDetected only checks that this file exists, without
 * parsing it.
 */
package com.duanqu.qupai.face.faceplusplus;

import android.util.Log;

import com.duanqu.qupai.face.FaceTemplate;
import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.vision.FaceDetectDataAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FacePPDataAdapter extends FaceDetectDataAdapter {
    private static final String TAG = "FacePP";
    public static final String FACE_PLUS_PLUS_SUFFIX = ".facePP";


    private final JSONSupportImpl _JSON = new JSONSupportImpl();

    @Override
    public boolean isDetected(String videofile) {
        final File target = new File(videofile + FACE_PLUS_PLUS_SUFFIX);
        return target.exists();
    }

    @Override
    public FaceTemplate readFaceTemplate(String input){
        FacePPData data = null;
        FaceTemplate template = null;
        try {
            final File src = new File(input + FACE_PLUS_PLUS_SUFFIX);
            // Any read or parse failure is logged and yields null, the same result as a file
            // without a faceset.
            data = _JSON.readValue(src, FacePPData.class);
        } catch (Exception e) {
            Log.e(TAG, "unable to load facepp data", e);
            return template;
        }
        if( data != null && data.faceset != null){
            template = new FaceTemplate();
            // Copied into an ArrayList because Arrays.asList is fixed-size, which leaves callers
            // free to add or remove face sets.
            template.faceset = new ArrayList<>(Arrays.asList(data.faceset));
        }
        return template;
    }

    /**
     * Writes to out exactly as given, with no suffix added, so callers pass the path from
     * getOutputPath. Returns false on any exception.
     */
    public boolean writeFaceTemplate(String out,FaceTemplate template){
        boolean error = false;
        try {
            final File dst = new File(out);
            _JSON.writeValue(dst, template);
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }
        return !error;
    }

    @Override
    public String getOutputPath(String src) {
        return src + FACE_PLUS_PLUS_SUFFIX;
    }

}
