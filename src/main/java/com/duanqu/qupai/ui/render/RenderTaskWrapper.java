/*
 * Adapts a RenderTask to the manager's Job. Start starts the task, and finish and cancel both stop
 * and dispose it. The task's callbacks are forwarded as a progress fraction and a single
 * completion notice.
 */
package com.duanqu.qupai.ui.render;

import com.duanqu.qupai.frontend.android.RenderTask;

/**
 * wrapper of RenderTask.
 */
public class RenderTaskWrapper extends RenderTaskManager.Job implements RenderTask.OnRenderTaskListener {

    private final RenderTaskManager _Manager;
    private RenderTask _Task;

    private boolean _Completed = false;

    public RenderTaskWrapper(RenderTaskManager manager,RenderTask task) {
        _Manager = manager;
        _Task    = task;
        _Task.setOnRenderTaskListener(this);
    }

    void start() {
        _Task.start();
    }

    void finish() {
        _Task.stop();
        _Task.dispose();
    }

    void cancel() {
        _Task.stop();
        _Task.dispose();
    }

    @Override
    public void onCompletion(RenderTask task) {
        // The flag lets only the first completion callback reach the manager, so one task cannot
        // advance the queue twice.
        if(! _Completed) {
            _Manager.onCompletion(this);
            _Completed = true;
        }
    }

    @Override
    public void onProgress(RenderTask task, float time) {
        // Elapsed time over duration, e.g. 2.5 of 10 gives 0.25.
        _Manager.onProgress(this,time / _Task.getDuration());
    }
}
