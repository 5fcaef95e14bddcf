/*
 * Client side of a bound FaceDetectService. It binds in onCreate, and on connection it takes the
 * service's task manager and shared wrapper list. Each FacesWrapper maps one clip's video file
 * onto a span of the timeline, from startTimeNano to finishTimeNano. A lookup by timeline time
 * first finds the covering wrapper, loads and caches its stored template through _Tools, and
 * queries it at the clip-relative time. When no template can be read, it falls back to the running
 * detection tasks. As an Observer of the recorder session, update walks the clips and enqueues
 * detection for completed videos, while fillFaceWrapperList builds the wrappers from a project
 * instead.
 */
package com.duanqu.qupai.face.faceplusplus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.os.IBinder;
import android.util.Log;

import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.face.FaceToolSets;
import com.duanqu.qupai.face.FacesWrapper;
import com.duanqu.qupai.face.PositionInfo;
import com.duanqu.qupai.face.VideoAnalyticsTaskSpec;
import com.duanqu.qupai.geom.android.MatrixUtil;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.RecorderSession;
import com.duanqu.qupai.utils.Observable;
import com.duanqu.qupai.utils.Observer;
import com.duanqu.qupai.vision.FaceDetectResult;
import com.duanqu.qupai.vision.VideoFaceTrackDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectClient extends FaceDetect implements ServiceConnection , Observer{
    public static final String TAG = "FaceDetect";

    public FaceDetectClient() {
        // Uses VideoFaceTrackDataAdapter rather than the default adapter, so output paths and
        // template reads follow that adapter's format.
        super(new VideoFaceTrackDataAdapter());
    }

    public void onCreate(Context ctx) {
        // BIND_AUTO_CREATE starts the service if needed. _Manager and _WrapperList arrive only
        // later, in onServiceConnected, so calls made before that see nulls.
        ctx.bindService(new Intent(ctx, FaceDetectService.class), this, Context.BIND_AUTO_CREATE);
    }

    public void onDestroy(Context ctx) {
        // Must pair with onCreate on the same context, because Android throws
        // IllegalArgumentException when unbinding a connection that was never bound.
        ctx.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast depends on FaceDetectService.onBind returning its LocalBinder, which holds for
        // a same-process binding.
        FaceDetectService.LocalBinder binder = (FaceDetectService.LocalBinder) service;
        _Manager = binder.getTaskManager();
        // A list that fillFaceWrapperList created before the connection is kept, not replaced by
        // the service's list.
        if(_WrapperList == null){
            _WrapperList = binder.getTemplateWrapperList();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	// After disconnection every lookup falls back to null, false or zero until the service
    	// connects again.
    	_Manager = null;
    	_WrapperList = null;
    }

    /**
     * The same instance the service holds, so tasks started here outlive this client while the
     * service lives.
     */
    private FaceDetectTaskManager _Manager;
    /**
     * One entry per clip, added in clip order; getDurationNano reads the last entry's end, so that
     * order matters.
     */
    private List<FacesWrapper> _WrapperList;
    /**
     * Reused for every decomposition, so its scale and rotation fields reflect the last matrix
     * passed to decomposeTSR.
     */
    private final MatrixUtil _Util = new MatrixUtil();

    /**
     * if the Task is running it will cancel.
     */
    public void removeTaskByVideoFile(String videofile){
        if(_Manager != null){
            _Manager.removeTaskByVideoFile(videofile);
        }
    }

    public void removeTemplateWrapper(String videofile){
        if(_WrapperList != null && _WrapperList.size() != 0){
            for(FacesWrapper wrapper:_WrapperList){
                if(wrapper.videoFile.equals(videofile)){
                    // Only the first wrapper for the file is removed. The break also stops the
                    // for-each right after the list changes, which would otherwise throw
                    // ConcurrentModificationException.
                    _WrapperList.remove(wrapper);
                    break;
                }
            }
        }
    }

    @Override
    public FaceDetectResult getFrontFaceSet(long timenano){
        // Times are made relative to the clip. For example, a wrapper spanning 2s to 5s queried at
        // 3s reads the template at 1s into the clip.
        FacesWrapper wrapper = FaceToolSets.findTemplateWrapper(_WrapperList,timenano);
        if(wrapper != null){
            if(wrapper.faceTemplate == null){
                // Cached on the wrapper after the first successful read. A missing or unreadable
                // file leaves it null, and the read is retried on the next call.
                wrapper.faceTemplate = _Tools.readFaceTemplate(wrapper.videoFile);
            }
            if(wrapper.faceTemplate != null) {
                FaceDetectResult set = FaceToolSets.findFaceSet(wrapper.faceTemplate, timenano - wrapper.startTimeNano);
                return set;
            }
        }
        // Task specs store timeline positions, so the full timeline time is passed here, not a
        // clip-relative one.
        return _Manager != null ? _Manager.getFrontFaceSet(timenano) : null;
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

    @Override
    public boolean haveFace(long timeNano) {
        FacesWrapper wrapper = FaceToolSets.findTemplateWrapper(_WrapperList,timeNano);
        if(wrapper != null){
            if(wrapper.faceTemplate == null){
                wrapper.faceTemplate = _Tools.readFaceTemplate(wrapper.videoFile);
            }
            // Unlike getFrontFaceSet, a template with an empty face set gives no answer here; the
            // call falls through to the running tasks.
            if(wrapper.faceTemplate != null && wrapper.faceTemplate.faceset != null && wrapper.faceTemplate.faceset.size() > 0){
                return FaceToolSets.haveFace(wrapper.faceTemplate,timeNano - wrapper.startTimeNano);
            }
        }
        return _Manager != null ? _Manager.haveFace(timeNano) : false ;
    }

    @Override
    public PositionInfo getBigFace(DynamicImage dongtu, long timeNano) {
        FacesWrapper wrapper = FaceToolSets.findTemplateWrapper(_WrapperList,timeNano);
        if(wrapper != null){
            if(wrapper.faceTemplate == null){
                wrapper.faceTemplate = _Tools.readFaceTemplate(wrapper.videoFile);
            }
            if(wrapper.faceTemplate != null) {
                PositionInfo positionInfo = FaceToolSets.getBigFace(dongtu, wrapper.faceTemplate, timeNano - wrapper.startTimeNano);
                return positionInfo;
            }
            // Reached only when the template could not be read. A position is interpolated only
            // when both the front and back results exist; otherwise null is returned.
            if(_Manager != null && wrapper != null){
                FaceDetectResult front = _Manager.getFrontFaceSet(timeNano - wrapper.startTimeNano);
                FaceDetectResult back = _Manager.getBackFaceSet(timeNano - wrapper.startTimeNano);
                PositionInfo info = null;
                if(front == null || back == null){
                }else{
                    info = FaceToolSets.positionInterpolate(dongtu,front,back,timeNano - wrapper.startTimeNano);
                }
                return info;
            }
        }

        // When no wrapper covers timeNano, this returns null without consulting the manager,
        // unlike haveFace and getFrontFaceSet.
        return  null;
    }

    @Override
    public PositionInfo getFace(DynamicImage dongtu,int faceId, long timeNano) {
        FacesWrapper wrapper = FaceToolSets.findTemplateWrapper(_WrapperList,timeNano);
        if(wrapper != null){
            if(wrapper.faceTemplate == null){
                wrapper.faceTemplate = _Tools.readFaceTemplate(wrapper.videoFile);
            }
            if(wrapper.faceTemplate != null) {
               // Picks the face by faceId within the set at the clip-relative time rather than the
               // largest one.
               PositionInfo positionInfo = FaceToolSets.getFace(dongtu,wrapper.faceTemplate,faceId,timeNano - wrapper.startTimeNano);
                return positionInfo;
            }
            if(_Manager != null && wrapper != null){
                FaceDetectResult front = _Manager.getFrontFaceSet(timeNano - wrapper.startTimeNano);
                FaceDetectResult back = _Manager.getBackFaceSet(timeNano - wrapper.startTimeNano);
                PositionInfo info = null;
                if(front == null || back == null){
                }else{
                    info = FaceToolSets.positionInterpolate(dongtu,front,back,faceId,timeNano - wrapper.startTimeNano);
                }
                return info;
            }
        }

        return  null;
    }

    /**
     * While bound, this reports the manager's flag, which turns true once any task reports a face.
     * Otherwise it answers only from the first wrapper whose template loads.
     */
    public boolean haveFace() {
        boolean haveFace = false;
        if(_Manager != null){
            haveFace = _Manager.getHaveFace();
        }else if(_WrapperList != null){
            for(FacesWrapper wrapper:_WrapperList){
                if(wrapper.faceTemplate == null){
                    wrapper.faceTemplate = _Tools.readFaceTemplate(wrapper.videoFile);
                }
                if(wrapper.faceTemplate != null){
                    haveFace = FaceToolSets.haveFace(wrapper.faceTemplate);
                    break;
                }
            }
        }
        return haveFace;
    }

    public boolean finish() {
        // Unbound counts as finished. When bound, this is true once every task has completed and
        // removed itself.
        return _Manager == null ? true : _Manager.finish();
    }

    public long getDurationNano(){
        // Timeline length is the end of the last wrapper; for example, clips of 2s and 3s give 5s.
        // It is 0 with no list or an empty one.
        return _WrapperList != null && _WrapperList.size() != 0 ? _WrapperList.get(_WrapperList.size() - 1).finishTimeNano : 0;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The observed data must be a RecorderSession; anything else throws ClassCastException.
        RecorderSession session = (RecorderSession) data;
        if (_Manager == null) {
            Log.e(TAG, "Face Detect Manager is null");
        } else {
            final ClipManager clipManager = session.getClipManager();
            final int clipCount = clipManager.getClipCount();
            if(clipCount == 0){
                return ;
            }
            // Offset of each clip on the timeline. Every clip advances it, even skipped ones; for
            // example, durations of 2s and 3s put the third clip at 5s.
            long startTime = 0;
            for (int i = 0; i < clipCount; ++i) {
                final Clip clip = clipManager.getClip(i);
                if (needDetect(clip)) {
                    createTaskIfNecessary(clip, startTime);
                }
                startTime += clipManager.getClip(i).getDurationNano();
            }
        }
    }

    private boolean needDetect(Clip clip) {
        // Requires a completed video with no stored output and no task already running for the
        // same file. This keeps repeated session notifications from enqueuing duplicate tasks.
        return clip.isVideo()
                && clip.getState() == Clip.State.COMPLETED
                && !_Tools.isDetected(clip.src)
                && _Manager.findFaceDetectTaskByVideoFile(clip.src) == null;
    }

    private void addTemplateWrapper(String src, long startTime, long finishTime, Matrix matrix){
        // Each wrapper gets an identity Matrix, not the clip's display matrix.
        FacesWrapper wrapper = new FacesWrapper(src,startTime,finishTime,matrix);
        _WrapperList.add(wrapper);
    }

    /**
     * Does nothing before a list exists and the service is bound. Clips that already have a
     * wrapper are skipped, but their durations still advance the offset.
     */
    public void addRemainingFaceDetectTasks(ClipManager clipManager) {
        // Needs both a list and a bound service; otherwise it returns without doing anything.
        if(_WrapperList != null && _Manager != null){
            long startTime = 0;
            for(int i=0;i<clipManager.getClipCount();++i){
                final Clip clip = clipManager.getClip(i);
                FacesWrapper wrapper =  FaceToolSets.findTemplateWrapper(_WrapperList,clip.src);
                if(wrapper == null){
                    createTaskIfNecessary(clip,startTime);
                }
                startTime += clip.getDurationNano();
            }
        }
    }

    private void createTaskIfNecessary(Clip clip,long startTime) {
        // The wrapper is added before detection and regardless of it, so an already-detected clip
        // still gets a span and reads its stored template.
        addTemplateWrapper(clip.src,startTime,startTime+clip.getDurationNano(),new Matrix());
        if (!_Tools.isDetected(clip.src)) {
            Matrix matrix = clip.getDisplayMatrix();
            // Fills _Util with the translation, scale and rotation parts of the clip's display
            // matrix.
            _Util.decomposeTSR(matrix);
            VideoAnalyticsTaskSpec spec = new VideoAnalyticsTaskSpec();
            spec.src = clip.src;
            spec.dst = _Tools.getOutputPath(clip.src);
            spec.rotationDeg = (int)_Util.getRotationDeg();
            // Mirrored when the two scales are opposite, for example scaleX -1 and scaleY 1. The
            // inequality rules out both scales being 0.
            spec.mirrored = _Util.scaleX + _Util.scaleY == 0
                    && _Util.scaleX != _Util.scaleY;
            if (spec.mirrored) {
                 // A mirror is folded into an extra 180 degree turn; for example, 270 becomes 450
                 // and then 90. A result of exactly 360 is kept as is.
                 spec.rotationDeg = spec.rotationDeg +180;
                 if(spec.rotationDeg > 360){
                     spec.rotationDeg = spec.rotationDeg - 360;
                 }
            }
            if(spec.rotationDeg < 0){
                // Negative angles are wrapped into range; for example, -90 becomes 270.
                spec.rotationDeg = spec.rotationDeg + 360;
            }
            // Timeline positions, so the manager's time queries can match this task against
            // timeline times.
            spec.startTimestamp = startTime;
            spec.stopTimestamp = clip.getDurationNano() + startTime;
             // The manager creates and starts the task immediately; there is no waiting queue.
             _Manager.enqueueTask(spec);
            Log.d(TAG,"FaceDetectTaskImpl start");
        }
    }

    public void fillFaceWrapperList(ProjectClient project){
        // Runs only when the list is null or empty, so an existing list is left as it is.
        if(_WrapperList == null || _WrapperList.size() <= 0){
            if(_WrapperList == null){
                _WrapperList = new ArrayList<>();
            }
            long startTime = 0;
            for(int i=0;i<project.getPrimaryTrack().getClipCount();++i){
                Clip clip = project.getPrimaryTrack().getClip(i);
                Matrix m = clip.getDisplayMatrix();
                _Util.decomposeTSR(m);
                // A file that appears twice gets only one wrapper, but its duration still advances
                // startTime.
                if(FaceToolSets.findTemplateWrapper(_WrapperList,clip.src) == null){
                    addTemplateWrapper(clip.src,startTime,startTime + clip.getDurationNano(),new Matrix());
                }
                startTime += clip.getDurationNano();
            }
        }
    }

    public void clearFacesWrapperList(){
        if(_WrapperList != null){
            // Clears in place; while bound, this empties the list the service shares with other
            // clients.
            _WrapperList.clear();
        }
    }
}
