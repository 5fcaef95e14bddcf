/*
 * Shows samples in the window. A Texture2DOut worker built on the Compositor draws into a
 * DefaultRenderOutput with a fixed 480 by 640 viewport at the origin. appendSample builds each
 * incoming sample through that worker and evaluates it at once.
 */
package com.duanqu.qupai.media.gpu;

import com.duanqu.qupai.geom.Rect;
import com.duanqu.qupai.media.gpu.effect.Texture2DOut;

/**
 * 显示窗口，组装 Compositor
 */
public class Presenter {
    private final Compositor _Compositor;

    private final Texture2DOut   _Worker;

    public Presenter(Compositor compositor) {
        _Compositor = compositor;
        _Worker = new Texture2DOut(_Compositor, 1.0F);
        _Worker.setOutput(new DefaultRenderOutput(_Compositor, new Rect(0,0,480,640)));
    }

    /**
     * 组装 Worker，调用 LazySample 的 evaluate 方法
     */
    public void appendSample(LazySample sample){
        _Worker.buildSample(sample).evaluate();
    }
}
