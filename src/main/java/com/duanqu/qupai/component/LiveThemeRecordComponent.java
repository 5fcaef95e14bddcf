/*
 * Hands out the live theme recording presenter and fills injected members of the recording
 * screen's bottom fragment.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.presenter.LiveThemeRecordPresenter;
import com.duanqu.qupai.ui.live.LiveThemeRecordBottomFragment;

public interface LiveThemeRecordComponent {
    public LiveThemeRecordPresenter getLiveThemeRecordPresenter();
    void inject(LiveThemeRecordBottomFragment fragment);
}
