/*
 * Dagger module for the live theme content screen, holding a view and a NewLiveForm from its
 * constructor. Only the view is offered as a provider. The form goes straight into each
 * LiveThemeContentPresenterImpl that the presenter provider builds.
 */
package com.duanqu.qupai.modules;

import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.presenter.LiveThemeContentPresenter;
import com.duanqu.qupai.presenter.impl.LiveThemeContentPresenterImpl;
import com.duanqu.qupai.ui.live.LiveThemeContentView;

import dagger.Module;
import dagger.Provides;

/**
 * 默认该类名就是X+Module ;
 * 提供一些类 作为 Dagger的提供者 ;
 */
@Module
public class LiveThemeContentModule {

    private LiveThemeContentView mView;

    private NewLiveForm mLiveForm ;

    public LiveThemeContentModule(LiveThemeContentView liveThemeView ,NewLiveForm liveForm) {
        this.mView = liveThemeView;
        this.mLiveForm = liveForm ;
    }

    public @Provides
    LiveThemeContentView provideLiveThemeContentView() {
        return mView;
    }

    public @Provides
    LiveThemeContentPresenter provideLiveThemeContentPresenter(LiveThemeContentView liveThemeView) {
        // The form is read from the field rather than injected, so every presenter from this
        // module shares the form instance given to the constructor.
        return new LiveThemeContentPresenterImpl(liveThemeView,mLiveForm);
    }
}
