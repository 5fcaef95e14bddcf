/*
 * Combines fragment injection with direct presenter lookup, so code outside the fragment can reach
 * a presenter from the same component.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.presenter.LiveThemeContentPresenter;
import com.duanqu.qupai.ui.live.LiveThemeContentFragment;

public interface LiveThemeContentComponent {

    /**
     * 此处的参数是个片段，将Presenter注入片段
     */
    void inject(LiveThemeContentFragment livePlayFragment);

    /**
     * 提供Presenter给别的组件
     */
    LiveThemeContentPresenter getLiveThemePresenter();

}
