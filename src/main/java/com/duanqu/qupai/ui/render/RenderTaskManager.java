/*
 * Runs queued jobs strictly one after another in insertion order and reports overall progress and
 * total elapsed time to one listener. A job's completion is posted to a Handler on the manager's
 * looper. Handling that message finishes the job, then starts the next one or, when none remain,
 * reports completion. Jobs must be added before start(), which sums their weights once.
 */
package com.duanqu.qupai.ui.render;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duanqu.qupai.frontend.android.RenderTask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

public class RenderTaskManager {

    private static final String TAG = "RenderTaskManager";

    private static final int WHAT_SINGLE_RENDER_TASK_COMPLETION = 1;

    abstract static class Job {
        float weight;
        abstract void start();
        abstract void finish();
        abstract void cancel();
    }

    private float _TotalWeight;
    private float _CompletedWeight;

    private Handler _Handler;

    private Deque<Job> _RenderTaskDeque     = new ArrayDeque<Job>();
    private ArrayList<Job> _ActiveJobList   = new ArrayList<Job>();

    private OnRenderTaskListener _OnRenderTaskListener;

    private long _StartTimestamp;

    /**
     * A single static callback serves every manager because the message carries the manager in
     * obj. Matching on obj is also how stop() removes only this manager's messages.
     */
    private static Handler.Callback CALLBACK = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            RenderTaskManager self = (RenderTaskManager) msg.obj;
            switch (msg.what){
                case WHAT_SINGLE_RENDER_TASK_COMPLETION:
                    self.handleSingleTaskCompletion();
                    break;
            }
            return false;
        }
    };

    public interface OnRenderTaskListener {
        void onRenderTaskProgress(float time_progress);
        void onRenderTaskCompletion(long elapsed);
    }

    public void setOnRenderTaskListener(OnRenderTaskListener l) {
        _OnRenderTaskListener = l;
    }

    public RenderTaskManager(Looper looper) {
        _Handler = new Handler(looper,CALLBACK);
    }

    public RenderTaskManager() {
        // Without an explicit looper, the calling thread's looper is used, so job hand-offs run on
        // that thread.
        this(Looper.myLooper());
    }

    public void onProgress(Job wrapper,float job_progress) {
        // Example with weights 20 and 80 and the first job finished: halfway through the second
        // gives (80 × 0.5 + 20) / 100 = 0.6. A listener must be set, since it is called without a
        // null check.
        _OnRenderTaskListener.onRenderTaskProgress(
          (wrapper.weight * job_progress + _CompletedWeight) / _TotalWeight);
    }

    void onCompletion(Job wrapper) {
        // Posting instead of calling directly moves finishing the job and starting the next one
        // onto the handler's thread.
        _Handler.obtainMessage(WHAT_SINGLE_RENDER_TASK_COMPLETION, this).sendToTarget();
    }

    public void start() {
        _StartTimestamp = System.nanoTime();

        float weight_sum = 0;
        for(Job j : _RenderTaskDeque) {
            weight_sum += j.weight;
        }

        _TotalWeight     = weight_sum;

        // ArrayDeque.removeFirst throws NoSuchElementException if no job was queued.
        Job job = _RenderTaskDeque.removeFirst();
        job.start();
        _ActiveJobList.add(job);
    }

    public void stop() {
        for(Job e : _RenderTaskDeque) {
            e.cancel();
        }
        _RenderTaskDeque.clear();
        for(Job job : _ActiveJobList) {
            job.cancel();
        }
        _ActiveJobList.clear();
        _Handler.removeMessages(WHAT_SINGLE_RENDER_TASK_COMPLETION, this);
    }

    public void addTask(RenderTask task,float weight) {
        RenderTaskWrapper wrapper = new RenderTaskWrapper(this,task);
        addJob(wrapper,weight);
    }

    public void addJob(Job job,float weight) {
        job.weight = weight;
        _RenderTaskDeque.add(job);
    }

    public void enableExtractThumbnailTask(String input_path,String output_path,int w,int h) {
        // This job is added without a weight, so its float weight stays 0 and adds nothing to the
        // progress total.
        _RenderTaskDeque.add(new ThumbnailJob(this,input_path,output_path,w,h));
    }

    //==============================================================================

    /**
     * 渲染完成的通知。
     */
    private void complete() {
        long time_diff = System.nanoTime() - _StartTimestamp;
        if(_OnRenderTaskListener != null)
            _OnRenderTaskListener.onRenderTaskCompletion(time_diff);
    }

    void handleSingleTaskCompletion() {
        for(Job job : _ActiveJobList) {
            // The weight is added to _CompletedWeight before the next job starts, so that job's
            // progress is offset by everything already done.
            _CompletedWeight += job.weight;
            job.finish();
        }
        _ActiveJobList.clear();

        if(_RenderTaskDeque.isEmpty()) {
            complete();
        } else {
            Job job = _RenderTaskDeque.removeFirst();
            job.start();
            _ActiveJobList.add(job);
        }
    }


}
