/*
 * Callbacks a WorkScheduler drives on each registered worker; a positive onAttach result asks for
 * a run.
 */
package com.duanqu.qupai.egl.sched;

public interface Worker {

    public void             onCreate(WorkScheduler sched);
    public int              onAttach(WorkScheduler sched);
    public void             onDetach(WorkScheduler sched, int flags);

    public void             onWork(WorkScheduler sched);


}
