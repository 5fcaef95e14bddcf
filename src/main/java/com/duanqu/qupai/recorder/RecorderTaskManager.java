/*
 * Keeps a list of recorder tasks and reports when they finish. addRecorderTask() attaches a
 * feedback listener that takes a task off the list on a closed-connection or out-of-memory status
 * and calls onCompletion once the list is empty. join() stops every listed task, and release()
 * disposes them and empties the list.
 */
package com.duanqu.qupai.recorder;

import java.util.ArrayList;
import java.util.Iterator;

public class RecorderTaskManager {

    public static final String TAG = "RecorderTaskManager";
    public static final int CONNECTION_CLOSED = 0x4;
    /**
     * As an int this is -12, the same value as RecorderTask.ERROR_MEM.
     */
    public static final int CONNECTION_ERROR_MEM = 0xFFFFFFF4;
    private ArrayList<RecorderTask> _RecorderTaskList = new ArrayList<RecorderTask>();

    public static interface OnCompletionListener {
        public static final int ERROR_NOMEM = 0x1;

        public void onCompletion(RecorderTaskManager recorderTaskManager);

        public void onRecorderTaskCompletion(RecorderTask recorderTask);

        public void onRecorderTaskError(RecorderTask recorderTask, int what);
    }

    private OnCompletionListener _OnCompletionListener;

    public void setOnCompletionListener(OnCompletionListener listener) {
        _OnCompletionListener = listener;
    }

    /**
     * The task is bound to the calling thread's looper, so this must run on a thread that has one;
     * status callbacks then arrive on that same thread.
     */
    public RecorderTask addRecorderTask() {

        RecorderTask recorderTask = new RecorderTask();

        recorderTask.setFeedbackListener(new RecorderTask.OnFeedbackListener() {

            @Override
            public void OnStatusChange(RecorderTask recorderTask, int status) {
                // Only a closed connection or a memory error drops the task from the list.
                // _OnCompletionListener must be set before the first status, or this throws.
                if (status == CONNECTION_CLOSED) {
                    // Removed before stop() and dispose(); stop() throws if the task was never
                    // started.
                    _RecorderTaskList.remove(recorderTask);
                    recorderTask.stop();
                    recorderTask.dispose();
                    _OnCompletionListener.onRecorderTaskCompletion(recorderTask);
                } else if (status == CONNECTION_ERROR_MEM) {
                    // Unlike the closed case, the task is neither stopped nor disposed here.
                    _RecorderTaskList.remove(recorderTask);
                    _OnCompletionListener.onRecorderTaskError(recorderTask, OnCompletionListener.ERROR_NOMEM);
                }

                // Checked on every status, so once the list is empty any later status from a
                // dropped task fires onCompletion again.
                if (_RecorderTaskList.size() == 0) {
                    _OnCompletionListener.onCompletion(RecorderTaskManager.this);
                }
            }

            @Override
            public void OnNetworkBandwidth(RecorderTask recorderTask, int bandwidth) {
            }
        });

        _RecorderTaskList.add(recorderTask);

        return recorderTask;
    }

    public RecorderTask getLastRecorderTask() {
        // Returns null when no tasks are listed.
        return _RecorderTaskList.isEmpty() ? null : _RecorderTaskList.get(_RecorderTaskList.size() - 1);
    }

    public void removeRecorderTask(RecorderTask recorderTask) {

        int size = _RecorderTaskList.size();

        // An empty list returns early, leaving the given task undisposed.
        if (size == 0) {
            return;
        }

        recorderTask.dispose();


        _RecorderTaskList.remove(recorderTask);
    }

    public void removeLastRecorderTask() {

        int size = _RecorderTaskList.size();

        if (size == 0) {
            return;
        }

        RecorderTask recorderTask = _RecorderTaskList.get(size - 1);

        recorderTask.dispose();

        _RecorderTaskList.remove(recorderTask);
    }

    public boolean isCompleted() {
        return _RecorderTaskList.size() == 0;
    }

    public void join() {
        if (_RecorderTaskList.isEmpty()) {
            return;
        }

        Iterator<RecorderTask> i = _RecorderTaskList.iterator();

        while (i.hasNext()) {
            RecorderTask task = i.next();
            // stop() throws for a task that was never started, which ends the loop early.
            task.stop();
        }

    }

    public void release() {
        if (_RecorderTaskList.isEmpty()) {
            return;
        }

        Iterator<RecorderTask> i = _RecorderTaskList.iterator();

        while (i.hasNext()) {
            // Tasks are disposed and removed from the list.
            i.next().dispose();
            // Removes through the iterator so the loop does not hit
            // ConcurrentModificationException.
            i.remove();
        }
    }


}
