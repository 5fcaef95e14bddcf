/*
 * Observer that runs registered Workers on a GraphicsContext. It forwards create, attach and
 * detach to each worker. scheduleWork posts one shared runnable through enqueueTask, and that
 * runnable calls onWork on every worker while the context is ready. The _WorkNotified flag folds
 * repeated schedule calls into a single pending task until that task starts.
 */
package com.duanqu.qupai.egl.sched;

import com.duanqu.qupai.egl.GraphicsContext;

import java.util.ArrayList;

public class WorkScheduler extends GraphicsContext.Observer.Stub {

    private final ArrayList<Worker>  _WorkQueueList
            = new ArrayList<Worker>();
    private boolean _WorkNotified = false;
    private GraphicsContext _GC;


    /**
     * flags is not used. A worker added after onCreate never receives onCreate.
     */
    public void     addWorker(Worker worker, int flags) {

        _WorkQueueList.add(worker);
    }

    public WorkScheduler() { }

    @Override
    public void     onCreate(GraphicsContext gc) {

        _GC = gc;

        for (final Worker worker : _WorkQueueList) {

            worker.onCreate(this);
        }

    }

    @Override
    public void     onAttach(GraphicsContext gc) {

        boolean     any_work = false;

        for (final Worker worker : _WorkQueueList) {

            if (worker.onAttach(this) > 0) {

                any_work = true;
            }
        }

        // If any worker reports pending items on attach, one run is triggered, which covers work
        // appended while no scheduler was set.
        if (any_work) {

            scheduleWork(null);
        }
    }

    @Override
    public void     onDetach(GraphicsContext gc) {

        for (final Worker worker : _WorkQueueList) {

            worker.onDetach(this, 0);
        }
    }

    @Override
    public void     onError(GraphicsContext gc, int err_code) { }

    private void     onWork() {

        synchronized (this) {

            // Cleared before running, so work scheduled during this pass posts a fresh task
            // instead of being dropped.
            _WorkNotified = false;
        }

        if (_GC.isReady()) {

            for (final Worker worker : _WorkQueueList) {

                worker.onWork(this);
            }

        }
    }

    /**
     * The worker argument is ignored, since every worker gets onWork on each run. _GC must already
     * be set by onCreate.
     */
    public void scheduleWork(Worker worker){

        synchronized (this) {

            if (_WorkNotified) return;

            _WorkNotified = true;
        }

        _GC.enqueueTask(_WorkRunnable);
    }

    private final Runnable  _WorkRunnable = new Runnable() {

        @Override
        public void run() {

            onWork();
        }
    };
}
