/*
 * Dagger module for theme playback. It offers the view given to its constructor and builds a
 * LiveThemePlayPresenterImpl from the view Dagger resolves, normally the one from
 * provideLiveThemePlayView.
 */
package com.duanqu.qupai.modules;

import com.duanqu.qupai.presenter.LiveThemePlayPresenter;
import com.duanqu.qupai.presenter.impl.LiveThemePlayPresenterImpl;
import com.duanqu.qupai.ui.live.LiveThemePlayView;

import dagger.Module;
import dagger.Provides;

/**
 * 默认该类名就是X+Module ;
 * 提供一些类 作为 Dagger的提供者 ;
 */
@Module
public class LiveThemePlayModule {

    private LiveThemePlayView mView;

    public LiveThemePlayModule(LiveThemePlayView appView) {
        this.mView = appView;
    }

    public @Provides
    LiveThemePlayView provideLiveThemePlayView() {
        return mView;
    }

    public @Provides
    LiveThemePlayPresenter provideLiveThemePlayPresenter(LiveThemePlayView view) {
        // Each call yields a fresh presenter; nothing is cached in the module.
        return new LiveThemePlayPresenterImpl(view);
    }
}
