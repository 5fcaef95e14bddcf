/*
 * Exposes the live theme playback presenter and injects dependencies into the bottom fragment
 * shown during playback.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.presenter.LiveThemePlayPresenter;
import com.duanqu.qupai.ui.live.LiveThemePlayBottomFragment;

public interface LiveThemePlayComponent {
    public LiveThemePlayPresenter getLiveThemePlayPresenter();
    void inject(LiveThemePlayBottomFragment fragment);
}
