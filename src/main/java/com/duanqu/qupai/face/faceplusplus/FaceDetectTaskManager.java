/*
 * Tracks running face detection tasks. Each task is built from a spec by the factory and started
 * at once, and it stops, disposes and removes itself from the list when it completes. Time queries
 * pick the first task whose span, from startTimestamp inclusive to stopTimestamp exclusive,
 * contains the time. One flag records whether any task has reported a face, and nothing here
 * resets it.
 */
package com.duanqu.qupai.face.faceplusplus;

import com.duanqu.qupai.face.VideoAnalyticsTaskSpec;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.vision.FaceDetectDataAdapter;
import com.duanqu.qupai.vision.FaceDetectResult;
import com.duanqu.qupai.vision.FaceDetectTask;
import com.duanqu.qupai.vision.FaceDetectTaskFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FaceDetectTaskManager {
    public static final String TAG = "FaceDetectTaskManager";
    /**
     * Holds only running tasks, so an empty list means all work has finished.
     */
    private List<FaceDetectTask> _TaskList = new ArrayList<>();
    private final FaceDetectTaskFactory _Factory;
    private final FaceDetectDataAdapter _Tools;

    /**
     * Set by any task's OnHaveFace and never cleared, so it covers every task run by this manager.
     */
    private boolean _HaveFace = false;

    public FaceDetectTaskManager(FaceDetectTaskFactory factory,FaceDetectDataAdapter adapter) {
        _Factory = factory;
        _Tools = adapter;
    }

    public boolean getHaveFace(){return _HaveFace;}

    public FaceDetectTask addFaceDetectTask(VideoAnalyticsTaskSpec spec) {
        final FaceDetectTask task = _Factory.newInstance(spec);
        FaceDetectTask.OnCompletionListener listener = new FaceDetectTask.OnCompletionListener() {
            @Override
            public void OnCompletion(FaceDetectTask task) {
                task.stop();
                task.dispose();
                // The assert checks that the task was still listed; a second completion for the
                // same task would fail it.
                boolean ret = _TaskList.remove(task);
                Assert.assertTrue(ret);
            }

            @Override
            public void OnHaveFace(FaceDetectTask task) {
                _HaveFace = true;
            }
        };
        // The listener is attached before realize and start, so callbacks from the very start are
        // delivered.
        task.setCompletionListener(listener);
        _TaskList.add(task);
        task.realize();
        task.start();

        return task;
    }

    /**
     * if the Task is running it will cancel.
     */
    public void removeTaskByVideoFile(String videofile){
        FaceDetectTask task = findFaceDetectTaskByVideoFile(videofile);
        if(task != null){
           // A running task is aborted. With no running task, only a leftover output file is
           // considered for deletion.
           abortFaceDetectTask(task);
        }else{
            removeFaceFile(videofile);
        }
    }

    public void abortFaceDetectTask(FaceDetectTask task){
        task.abort();
    }

    public void removeFaceFile(String videofile){
        File video = new File(videofile);
        File face = new File(_Tools.getOutputPath(videofile));
        // The output is deleted only when its source video is gone, so results for existing videos
        // are kept.
        if(!video.exists() && face.exists()){
            boolean res = face.delete();
            Assert.assertTrue(res);
        }
    }

    public FaceDetectTask findFaceDetectTaskByVideoFile(String videofile){
        for(FaceDetectTask task: _TaskList){
            final VideoAnalyticsTaskSpec spec = task.getSpec();
            // Exact path match; the first matching task wins.
            if(spec.src.equals(videofile)){
                return task;
            }
        }
        return null;
    }

    public boolean finish() {
        return _TaskList.size() <= 0 ? true : false;
    }

    public boolean haveFace(long timeNano) {
        boolean haveFace = false;
        if(_TaskList.size() != 0){
            for(FaceDetectTask task: _TaskList){
                VideoAnalyticsTaskSpec task_spec = task.getSpec();
                // The range is half-open, so a time equal to stopTimestamp belongs to the next
                // task. For example, with spans of 0 to 2s and 2s to 5s, a time of 2s goes to the
                // second.
                if(timeNano >= task_spec.startTimestamp && timeNano < task_spec.stopTimestamp){
                    haveFace = task.haveFace(timeNano);
                    break;
                }
            }
        }
        return haveFace;
    }

    public FaceDetectResult getFrontFaceSet(long timeNano){
        FaceDetectResult result = null;
        if(_TaskList.size() != 0){
            for(FaceDetectTask task: _TaskList){
                VideoAnalyticsTaskSpec task_spec = task.getSpec();
                if(timeNano >= task_spec.startTimestamp && timeNano < task_spec.stopTimestamp){
                    result = task.getFrontFaceSet(timeNano);
                    break;
                }
            }
        }
        return result;
    }

    public FaceDetectResult getBackFaceSet(long timeNano){
        FaceDetectResult result = null;
        if(_TaskList.size() != 0){
            for(FaceDetectTask task: _TaskList){
                VideoAnalyticsTaskSpec task_spec = task.getSpec();
                if(timeNano >= task_spec.startTimestamp && timeNano < task_spec.stopTimestamp){
                    // Chooses the task by the same span rule as getFrontFaceSet.
                    result = task.getBackFaceSet(timeNano);
                    break;
                }
            }
        }
        return result;
    }

    public void enqueueTask(VideoAnalyticsTaskSpec spec) {
        addFaceDetectTask(spec);
    }
}
