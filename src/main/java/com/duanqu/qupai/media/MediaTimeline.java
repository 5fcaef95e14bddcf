/*
 * Runs Runnables at millisecond positions measured from start, on its own handler thread, with
 * pause and resume. Calls from any thread only set a requested state and post one message to the
 * front of the queue. The handler thread then runs the transition hooks and records the new
 * current state. schedule posts each task as a delayed message. If that message fires while the
 * timeline is paused and the task lies past the pause position, the task is parked in a list and
 * reposted on resume against the shifted clock. release quits the looper and joins the thread.
 */
package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.duanqu.qupai.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MediaTimeline implements MediaElement {

    private static final String TAG = "MediaTimeline";

    private static final int WHAT_STATE_CHANGE_REQUEST = 1;
    private static final int WHAT_RELEASE = 3;
    private static final int WHAT_EXECUTE = 4;

    private static enum State {
        IDLE,
        EXECUTING,
        PAUSED
    }

    /**
     * A ScheduledFuture that supports only cancel-before-run and state queries; get and compareTo
     * throw. getDelay reports the absolute timeline position, not the time remaining.
     */
    private static class Task implements ScheduledFuture<Void> {

        private static enum State {
            SCHEDULED,
            EXECUTING,
            COMPLETED,
            CANCELLED
        }

        private Runnable _Task;
        private int _Timestamp;
        private State _State = State.SCHEDULED;

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            boolean retval;

            // cancel on running task is not supported at this time
            if (mayInterruptIfRunning) {
                throw new IllegalArgumentException();
            }

            // Cancelling succeeds when the task is scheduled or already cancelled, and fails once
            // it is executing or completed. A cancelled task's message stays queued, but execute
            // skips it.
            switch (_State) {
            case CANCELLED:
                retval = true;
                break;
            case COMPLETED:
            case EXECUTING:
                retval = false;
                break;
            case SCHEDULED:
                retval = true;
                _State = State.CANCELLED;
                break;
            default:
                throw new IllegalStateException("invalid state: " + _State);
            }

            return retval;
        }

        @Override
        public Void get() throws InterruptedException, ExecutionException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Void get(long timeout, TimeUnit unit) throws InterruptedException,
                ExecutionException, TimeoutException {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return unit.convert(_Timestamp, TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(Delayed another) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isCancelled() { return _State == State.CANCELLED; }

        @Override
        public boolean isDone() { return _State == State.COMPLETED; }

        public void setTimestamp(int timestamp) {
            _Timestamp = timestamp;
        }

        public int getTimestamp() {
            return _Timestamp;
        }

        public void setTask(Runnable task) {
            _Task = task;
        }

        public void execute() {
            synchronized (this) {
                // Only a scheduled task moves to EXECUTING; a cancelled task fails the next check
                // and never runs.
                if (_State == State.SCHEDULED) { _State = State.EXECUTING; }
            }
            if (_State == State.EXECUTING) {
                _Task.run();
                _State = State.COMPLETED;
            }
        }

    } /* Task */

    private final HandlerThread _Thread = new HandlerThread(TAG);

    private State _RequestedState = State.IDLE;
    private State _CurrentState = State.IDLE;

    /**
     * Uptime that corresponds to position zero; onResume moves it forward so that paused time is
     * not counted.
     */
    private long _StartTimestamp;
    /**
     * Timeline position in milliseconds at which the clock was paused; onStart resets it to 0.
     */
    private int _PauseTimestamp;

    private final Handler.Callback _Callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_RELEASE:
                    // Quitting the looper ends the thread that release joins.
                    _Handler.getLooper().quit();
                    break;
                case WHAT_STATE_CHANGE_REQUEST:
                    onStateChangeRequest();
                    break;
                case WHAT_EXECUTE:
                    onExecute((Task) msg.obj);
                    break;
            }
            return false;
        }
    };

    private final Handler _Handler;

    private ArrayList<Task> _ScheduledTaskList = new ArrayList<Task>();

    public MediaTimeline() {
        _Thread.start();
        _Handler = new Handler(_Thread.getLooper(), _Callback);
    }

    @Override
    public int prepare(MediaSession session) {
        return 0;
    }

    public synchronized void pause() {
        _RequestedState = State.PAUSED;
        requestStateChange_l();
    }

    public synchronized void resume() {
        _RequestedState = State.EXECUTING;
        requestStateChange_l();
    }

    @Override
    public synchronized boolean start(MediaSession session, boolean paused) {
        // The clock origin is reset here, on the caller's thread, before the state change is
        // handled.
        _StartTimestamp = SystemClock.uptimeMillis();
        _RequestedState = paused ? State.PAUSED : State.EXECUTING;
        requestStateChange_l();
        return true;
    }

    @Override
    public void flush(MediaSession session) {
        // nothing to do
    }

    @Override
    public synchronized void stop(MediaSession session) {
        _RequestedState = State.IDLE;
        requestStateChange_l();
    }

    @Override
    public void release() {
        _Handler.sendEmptyMessage(WHAT_RELEASE);
        ThreadUtil.join(_Thread);
    }

    public int getTimestamp() {
        // Keeps advancing while paused, because the origin is corrected only in onResume.
        return (int) (SystemClock.uptimeMillis() - _StartTimestamp);
    }

    private void onStart() {
        _PauseTimestamp = 0;
    }

    private void onResume() {
        // Example: paused at position 4000 and resumed at uptime 20000, the origin becomes 16000,
        // so getTimestamp resumes from 4000.
        _StartTimestamp = SystemClock.uptimeMillis() - _PauseTimestamp;

        for (Task task : _ScheduledTaskList) {
            int now = getTimestamp();
            Message msg = _Handler.obtainMessage(WHAT_EXECUTE, task);
            // A task whose position has already passed gets a negative delay, which Handler treats
            // as zero.
            _Handler.sendMessageDelayed(msg, task.getTimestamp() - now);
        }
        _ScheduledTaskList.clear();
    }

    private void onPause() {
        _PauseTimestamp = getTimestamp();
    }

    private void onStop() {}

    public ScheduledFuture<?> schedule(Runnable task, int timestamp) {
        if (task == null) {
            throw new IllegalArgumentException();
        }

        Task future = new Task();
        future.setTask(task);
        future.setTimestamp(timestamp);

        Message msg = _Handler.obtainMessage(WHAT_EXECUTE, future);
        // Example: a task scheduled at 5000 when the position is 3200 is posted with an 1800 ms
        // delay.
        _Handler.sendMessageDelayed(msg, timestamp - getTimestamp());

        return future;
    }

    public ScheduledFuture<?> scheduleDelayed(Runnable task, int delay) {
        return schedule(task, getTimestamp() + delay);
    }

    private void onExecute(Task task) {
        // While paused, tasks at or before the pause position still run; later ones wait in
        // _ScheduledTaskList for onResume.
        if (_CurrentState == State.PAUSED) {
            if (task.getTimestamp() > _PauseTimestamp) {
                _ScheduledTaskList.add(task);
                return;
            }
        }

        task.execute();
    }

    private void onStateChangeRequest() {
        State requestedState;
        synchronized (this) {
            requestedState = _RequestedState;
        }

        // state machine
        //
        // IDLE -> EXECUTING -> PAUSED
        //   ^         |          |
        //   |         v          |
        //   +----- <-IDLE<-------+
        //
        switch (requestedState) {
        // Going from IDLE to IDLE, or to the same state, runs no hooks.
        case IDLE:
            switch (_CurrentState) {
            case EXECUTING:
                onPause();
                onStop();
                break;
            case PAUSED:
                onStop();
                break;
            }
            break;

        case EXECUTING:
            switch (_CurrentState) {
            case IDLE:
                // There is no break, so starting straight into EXECUTING also runs onResume, which
                // sets the origin from pause position 0 and reposts any parked tasks.
                onStart();
            case PAUSED:
                onResume();
                break;
            }
            break;

        case PAUSED:
            switch (_CurrentState) {
            case IDLE:
                onStart();
                break;
            case EXECUTING:
                onPause();
                break;
            }
        }

        synchronized (this) {
            // Set only after the hooks have run, so requestStateChange_l compares against the last
            // applied state.
            _CurrentState = requestedState;
        }
    }

    /**
     * Callers hold the lock. The message goes to the front of the queue, so a state change is
     * handled before due tasks. A second message is not needed, because the handler reads the
     * latest requested state when it runs.
     */
    private void requestStateChange_l() {
        if (_RequestedState != _CurrentState) {
            if (!_Handler.hasMessages(WHAT_STATE_CHANGE_REQUEST)) {
                Message msg = _Handler.obtainMessage(WHAT_STATE_CHANGE_REQUEST);
                _Handler.sendMessageAtFrontOfQueue(msg);
            }
        }
    }
}
