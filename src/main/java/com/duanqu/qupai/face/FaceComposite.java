/*
 * Builds animated keyframe geometry that places a dynamic image on the face with a given id across
 * the primary track. On first use it reads one face template per clip and shifts each clip's
 * detection times by the summed durations of the earlier clips. GetGeometry then makes two passes
 * over the same frames. The first counts keyframes to set the layout, and the second writes a time
 * and a four-vertex quad for each keyframe. Frames without the face get zero-size quads, with
 * extra zero keyframes at the neighbouring visible frames' times, so the image switches off and on
 * exactly at those times.
 */
package com.duanqu.qupai.face;

import android.graphics.Matrix;
import android.util.Log;

import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.stage.scene.AnimatedGeometryProvider;
import com.duanqu.qupai.stage.scene.GeometryLayouts;
import com.duanqu.qupai.vision.FaceDetectDataAdapter;
import com.duanqu.qupai.vision.FaceDetectResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 多段face trace
 */
public class FaceComposite {
    /**
     * Supplies the face template for each clip; when a template is null, that clip adds no
     * keyframes in either pass.
     */
    private final FaceDetectDataAdapter _Tools;

    public static final String TAG = "FaceComposite";

    public FaceComposite(FaceDetectDataAdapter tool) {
        _Tools = tool;
    }

    /**
     * Per-clip wrappers in timeline order, filled only while the list is empty, so later calls
     * reuse the templates read on the first call.
     */
    private List<FacesWrapper> _WrapperList = new ArrayList<FacesWrapper>();
    /**
     * Scratch matrix shared by every face and reset from the clip's display matrix before each
     * mapping.
     */
    private Matrix _Display = new Matrix();

    private void loadFacePlusPlusTemplate(List<FacesWrapper> _Wrappers, List<Clip> _Clips) {


        // Running timeline position in nanoseconds; clips of 2 s and 3 s get windows starting at 0
        // s and 2 s.
        long _StartNano = 0;
        for (Clip _Clip : _Clips) {
            FacesWrapper _FacesWrapper =
                    new FacesWrapper(_Clip.src, _StartNano, _StartNano + _Clip.getDurationNano(), new Matrix());
            _Wrappers.add(_FacesWrapper);

            _FacesWrapper.faceTemplate = _Tools.readFaceTemplate(_Clip.src);

            _StartNano += _Clip.getDurationNano();

        }
    }



    /**
     * Returns null when fewer than two keyframes result, for example a single frame that shows the
     * face.
     */
    public AnimatedGeometryProvider GetGeometry(DynamicImage dynamic, int id, Matrix preMatrix, Project project, float maxWidth, float maxHeight) {

        if (_WrapperList.size() == 0) {
            loadFacePlusPlusTemplate(_WrapperList, project.getPrimaryTrack().getClipList());
        }
        AnimatedGeometryProvider geom = new AnimatedGeometryProvider();


        // Counting pass: every frame yields one keyframe, and a frame without the face adds one
        // more for each neighbour that shows it. Frames [face, none, face] give 3 + 2 = 5
        // keyframes.
        int frame_count = 0, nonface_count = 0;
        for (FacesWrapper fw : _WrapperList) {
            if (fw.faceTemplate != null) {
                ArrayList<FaceDetectResult> ff = fw.faceTemplate.faceset;
                for (int i = 0; i < ff.size(); i++) {
                    int index = ff.get(i).findFaceByID(id);
                    if (index < 0) {
                        if ((i > 0) && (ff.get(i - 1).findFaceByID(id) >= 0))
                            nonface_count++;
                        if ((i + 1 < ff.size()) && (ff.get(i + 1) != null) && (ff.get(i + 1).findFaceByID(id) >= 0))
                            nonface_count++;
                    }
                }
                frame_count += ff.size();
            }
        }
        // Four vertices per keyframe; the fill pass below must write exactly as many keyframes as
        // were counted here.
        if (frame_count + nonface_count >= 2)
            geom.setLayout(frame_count + nonface_count, 4, GeometryLayouts.ANI_TEX1_POINT_2D, true);
        else
            return null;
        // Native-order float views over the geometry's byte arrays; each put advances through them
        // in keyframe order.
        FloatBuffer time_data = ByteBuffer.wrap(geom.timeData).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer array_data = ByteBuffer.wrap(geom.arrayData).order(ByteOrder.nativeOrder()).asFloatBuffer();

        for (FacesWrapper fw : _WrapperList) {
            if (fw.faceTemplate != null) {
                ArrayList<FaceDetectResult> faceslist = fw.faceTemplate.faceset;
                for (int frame_index = 0; frame_index < faceslist.size(); ++frame_index) {
                    FaceDetectResult faces_tmp = faceslist.get(frame_index);
                    // Keyframe time in seconds on the whole timeline: a frame 0.5 s into a clip
                    // that starts at 2 s gives 2.5.
                    float time_tmp = (faces_tmp.timeNano + fw.startTimeNano) / 1000000000f;
                    int face_ix = faces_tmp.findFaceByID(id);

                    if (face_ix >= 0) {

                        Face face_detect = faces_tmp.get(face_ix);
                        float[] t = new float[6];
                        // Maps the three key points from the face's width and height to maxWidth
                        // by maxHeight; a width of 480 with a maxWidth of 960 doubles each x.
                        _Display.set(fw.displayMatrix);
                        _Display.postScale(maxWidth / face_detect.width, maxHeight / face_detect.height);
                        _Display.mapPoints(t, face_detect.keyPoint);

                        time_data.put(time_tmp);
                        Log.i("FaceComposite", "AnimatedGeometryProvider time_data " + faces_tmp.timeNano);
                        // Turns the mapped key points into the centre, size and rotation used for
                        // the quad.
                        PositionInfo pos_info = FaceToolSets.getDongTuPositionInfo(dynamic, t, preMatrix);
                        Log.i("FaceComposite", "AnimatedGeometryProvider array_data " + face_detect.toString());
                        // Each vertex holds 9 floats: centre x and y, the corner offset of half
                        // the width and height, rotation, a zero, texture u and v, and a zero.
                        // Corners with a negative y offset take v = 1, which flips the image
                        // vertically.
                        array_data.put(new float[]{
                                pos_info.cx, pos_info.cy, -0.5f * pos_info.width, -0.5f * pos_info.height, pos_info.rotation, 0.0f, 0.0f, 1.0f, 0.0f,//flip y
                                pos_info.cx, pos_info.cy, 0.5f * pos_info.width, -0.5f * pos_info.height, pos_info.rotation, 0.0f, 1.0f, 1.0f, 0.0f,
                                pos_info.cx, pos_info.cy, -0.5f * pos_info.width, 0.5f * pos_info.height, pos_info.rotation, 0.0f, 0.0f, 0.0f, 0.0f,
                                pos_info.cx, pos_info.cy, 0.5f * pos_info.width, 0.5f * pos_info.height, pos_info.rotation, 0.0f, 1.0f, 0.0f, 0.0f,
                        });
                    } else {
                        // The previous frame showed the face, so a second, zeroed keyframe is
                        // added at that frame's time; the visible quad and the empty one then
                        // share that time.
                        if ((frame_index > 0) && (faceslist.get(frame_index - 1).findFaceByID(id) >= 0)) {
                            float time_prev = (faceslist.get(frame_index - 1).timeNano + fw.startTimeNano) / 1000000000f;
                            time_data.put(time_prev);
                            Log.i("FaceComposite", "AnimatedGeometryProvider time_data " + faceslist.get(frame_index - 1).timeNano);
                            array_data.put(new float[]{
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                            });
                            Log.i("FaceComposite", "AnimatedGeometryProvider array_data 0");
                        }
                        time_data.put(time_tmp);
                        Log.i("FaceComposite", "AnimatedGeometryProvider time_data " + faces_tmp.timeNano);

                        array_data.put(new float[]{
                                0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                        });
                        Log.i("FaceComposite", "AnimatedGeometryProvider array_data 0");
                        // This mirrors the previous-neighbour case: a zero keyframe at the next
                        // frame's time comes before that frame's visible quad, so [face, none,
                        // face] yields times t0, t0, t1, t2, t2.
                        if ((frame_index + 1 < faceslist.size()) && (faceslist.get(frame_index + 1).findFaceByID(id) >= 0)) {
                            float time_next = (faceslist.get(frame_index + 1).timeNano + fw.startTimeNano) / 1000000000f;
                            time_data.put(time_next);
                            Log.i("FaceComposite", "AnimatedGeometryProvider time_data " + faceslist.get(frame_index + 1).timeNano);
                            array_data.put(new float[]{
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                            });
                            Log.i("FaceComposite", "AnimatedGeometryProvider array_data 0");
                        }
                    }
                }
            }
        }
        return geom;
    }

}
