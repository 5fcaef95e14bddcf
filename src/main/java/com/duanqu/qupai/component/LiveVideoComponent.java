/*
 * Exposes a single accessor through which callers obtain the LiveVideoPresenter instance.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.presenter.LiveVideoPresenter;

public interface LiveVideoComponent {
    public LiveVideoPresenter getLiveVideoPresenter();
}
