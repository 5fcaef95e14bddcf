/*
 * Face lookups for one still image. The stored template for imagePath is loaded lazily and cached,
 * and only its first face set is used, so every timestamp gets the same answer. Every query
 * reports no face while task is null. _Tools is the default FacePPDataAdapter, so the template is
 * read from imagePath plus .facePP. getBigFace and getFace map a face's key points onto the
 * DynamicImage and copy the face's width, height and id into the result.
 */
package com.duanqu.qupai.face.faceplusplus;

import com.duanqu.qupai.face.Face;
import com.duanqu.qupai.face.FaceTemplate;
import com.duanqu.qupai.face.FaceToolSets;
import com.duanqu.qupai.face.PositionInfo;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.vision.FaceDetectResult;

public class ImageFaceDetect extends FaceDetect {

    String imagePath;
    /**
     * Only its nullness is used here, as a gate for every lookup.
     */
    ImageFaceDetectTask task;
    /**
     * Cached after the first successful read; while the file is missing it stays null and is read
     * again on each call.
     */
    FaceTemplate faceTemplate;

    public ImageFaceDetect(ImageFaceDetectTask task,String imagePath){
        this.task = task;
        this.imagePath = imagePath;
    }

    @Override
    public boolean haveFace(long timeNano) {

        boolean have = false;
        if ( task != null ) {

            if ( faceTemplate == null ) {

                faceTemplate = _Tools.readFaceTemplate(imagePath);
            }
            // timeNano is ignored: any face set in the template counts as a face.
            if ( faceTemplate != null &&
                    faceTemplate.faceset != null &&
                    faceTemplate.faceset.size() > 0 ) {

                have = true;
            }
        }

        return have;
    }

    @Override
    public PositionInfo getBigFace(DynamicImage dongtu, long timeNano) {
        PositionInfo result = null;

        if ( task == null ) {

            return result;
        }

        if ( faceTemplate == null ) {

            faceTemplate = _Tools.readFaceTemplate(imagePath);
        }

        if ( faceTemplate != null &&
                faceTemplate.faceset != null &&
                faceTemplate.faceset.size() > 0 &&
                faceTemplate.faceset.get(0) != null ) {
            // get(0) is reached only when the list holds at least one face set.
            Face bigFace = FaceToolSets.findBigFace(faceTemplate.faceset.get(0));
            // When the first set yields no largest face, the result stays null.
            if(bigFace == null){
                result = null;
            }else{
                result = FaceToolSets.getDongTuPositionInfo(dongtu,bigFace.keyPoint);
                result.videoHeight = bigFace.height;
                result.videoWidth = bigFace.width;
                result.id = bigFace.id;
            }

        }

        return result;
    }

    @Override
    public PositionInfo getFace(DynamicImage dongtu, int id, long timeNano) {
        PositionInfo result = null;

        if (task == null) {

            return result;
        }

        if (faceTemplate == null) {

            faceTemplate = _Tools.readFaceTemplate(imagePath);
        }

        if (faceTemplate != null &&
                faceTemplate.faceset != null &&
                faceTemplate.faceset.size() > 0 &&
                faceTemplate.faceset.get(0) != null) {
            FaceDetectResult faceSet = faceTemplate.faceset.get(0);
            // A negative index means the first set has no face with this id.
            int index = faceSet.findFaceByID(id);
            if (index < 0) {
                result = null;
            } else {
                Face face = faceSet.get(index);
                result = FaceToolSets.getDongTuPositionInfo(dongtu, face.keyPoint);
                result.videoHeight = face.height;
                result.videoWidth = face.width;
                result.id = face.id;
            }

        }

        return result;
    }

    @Override
    public FaceDetectResult getFrontFaceSet(long timenano) {
        FaceDetectResult faceSet = null;
        // haveFace has already loaded the template and required a non-empty face set, so get(0)
        // below has an element.
        if (haveFace(timenano)) {
            if(faceTemplate == null){
                faceTemplate = _Tools.readFaceTemplate(imagePath);
            }
            if (faceTemplate != null) {
                faceSet = faceTemplate.faceset.get(0);
            }
        }

        return faceSet;
    }


    @Override
    public void saveInfo() {

    }

    @Override
    public void clearInfo() {

    }

    @Override
    public void writeToJson() {

    }
}
