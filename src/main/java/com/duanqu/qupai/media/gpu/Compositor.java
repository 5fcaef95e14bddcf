/*
 * Bundles a GraphicsContext with a ResourceManager and a WorkScheduler created here. The
 * constructor registers both as listeners of the context so they receive its notifications. Tasks
 * and extra observers are forwarded to the context, and workers go to the scheduler.
 */
package com.duanqu.qupai.media.gpu;

import com.duanqu.qupai.egl.GraphicsContext;
import com.duanqu.qupai.egl.sched.WorkScheduler;
import com.duanqu.qupai.egl.sched.Worker;

/**
 * 组装处理，组装 GC，ResourceManager 和 WorkScheduler。
 */
public final class Compositor {

    /**
     * One shared instance, constructed with both arguments null.
     */
    public static final Texture2D NULL_TEXTURE = new Texture2D(null, null);

    private final GraphicsContext   _GC;

    private final ResourceManager   _Resource;

    private final WorkScheduler     _WorkScheduler;

    public Compositor(GraphicsContext gc, AssetLoader assets){
        /** 获得 gc */
        _GC = gc;
        _Resource = new ResourceManager(assets);

        _WorkScheduler = new WorkScheduler();

        _GC.addListener(_Resource);  //ResourceManager 是 Egl Observer
        _GC.addListener(_WorkScheduler);
    }

    public GraphicsContext getGC(){
        return _GC;
    }

    public void         enqueueTask(Runnable runnable){
        _GC.enqueueTask(runnable);
    }

    public void         addWorker(Worker worker){
        _WorkScheduler.addWorker(worker, 0);
    }

    public ResourceManager  getResource(){
        return _Resource;
    }

    public void             addObserver(GraphicsContext.Observer obs){
        _GC.addListener(obs);
    }

    public void             scheduleWork(Worker worker){
        _WorkScheduler.scheduleWork(worker);
    }
}
