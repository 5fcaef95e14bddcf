/*
 * Base for a FIFO work queue run by a WorkScheduler. appendWork queues an item and asks the
 * scheduler to run this worker when the queue turns non-empty. onWork drains items through doWork
 * between beginBatchWork and endBatchWork until the queue empties or an item asks to wait.
 */
package com.duanqu.qupai.egl.sched;

import java.util.ArrayDeque;

public abstract class DefaultWorkQueue<T> implements Worker, WorkQueue<T> {

    protected final ArrayDeque<T>   _Queue = new ArrayDeque<T>();
    private WorkScheduler _Scheduler;

    @Override
    public void             appendWork(T item) {

        // Only the first item into an empty queue schedules a run; later items are picked up by
        // that same pending run.
        boolean     wake = _Queue.isEmpty();

        _Queue.addLast(item);

        if (wake && _Scheduler != null) {

            _Scheduler.scheduleWork(this);
        }
    }

    @Override
    public void     onWork(WorkScheduler sched) {

        if (_Queue.isEmpty()) return ;

        if (beginBatchWork() < RESULT_OK) return ;

        while (! _Queue.isEmpty()) {

            final T     item = _Queue.removeFirst();

            // A result below RESULT_OK, for example RESULT_AGAIN, puts the item back at the head
            // and stops, so it runs first on the next pass.
            if (doWork(item) < RESULT_OK) {

                _Queue.addFirst(item);

                break;
            }
        }

        endBatchWork();
    }

    @Override
    public int      onAttach(WorkScheduler sched) {

        _Scheduler = sched;

        // Returning the queued count tells the scheduler whether items appended before attach
        // still need a run.
        return    _Queue.size();
    }

    @Override
    public void     onDetach(WorkScheduler sched, int flags) {

        _Scheduler = null;
    }

    protected int   beginBatchWork() { return RESULT_OK; }
    protected void  endBatchWork() { }

    protected abstract int  doWork(T item);
}
