/*
 * Dagger module for theme recording. One provider exposes the stored view. Once Dagger resolves
 * that view, the other provider passes it to a new LiveThemeRecordPresenterImpl.
 */
package com.duanqu.qupai.modules;

import com.duanqu.qupai.presenter.LiveThemeRecordPresenter;
import com.duanqu.qupai.presenter.impl.LiveThemeRecordPresenterImpl;
import com.duanqu.qupai.ui.live.LiveThemeRecordView;

import dagger.Module;
import dagger.Provides;

/**
 * 默认该类名就是X+Module ;
 * 提供一些类 作为 Dagger的提供者 ;
 */
@Module
public class LiveThemeRecordModule {

    private LiveThemeRecordView mView;

    public LiveThemeRecordModule(LiveThemeRecordView appView) {
        this.mView = appView;
    }

    public @Provides
    LiveThemeRecordView provideLiveThemeRecordView() {
        return mView;
    }

    public @Provides
    LiveThemeRecordPresenter provideLiveThemeRecordPresenter(LiveThemeRecordView view) {
        // A new presenter is made on each call; the module keeps only the view.
        return new LiveThemeRecordPresenterImpl(view);
    }
}
