/*
 * Implementations fill a LivePlayActivity's injected members in a single inject call.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.ui.live.LivePlayActivity;

public interface LivePlayComponent {

    /**
     * 注入Presenter
     */
    void inject(LivePlayActivity livePlayActivity);
}
