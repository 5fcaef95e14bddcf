/*
 * Dagger module for live recording. It stores the helper and view given to its constructor and
 * exposes each through its own provider. It builds a LiveRecordPresenterImpl from whichever helper
 * and view Dagger resolves for those types.
 */
package com.duanqu.qupai.modules;

import com.duanqu.qupai.presenter.LiveRecordPresenter;
import com.duanqu.qupai.presenter.impl.LiveRecordPresenterImpl;
import com.duanqu.qupai.ui.live.LiveRecordHelper;
import com.duanqu.qupai.ui.live.LiveRecordView;

import dagger.Module;
import dagger.Provides;

/**
 *  提供Presenter相关对象
 */
@Module
public class LiveRecordModule {

    private LiveRecordView mLiveRecordView ;

    private LiveRecordHelper mLiveRecordHelper ;

    /**
     * Both arguments are stored as passed, and the provide methods return them unchanged, so a
     * null given here is what the matching provider returns.
     */
    public LiveRecordModule(LiveRecordHelper liveRecordHelper ,LiveRecordView liveRecordView) {
        this.mLiveRecordView = liveRecordView;
        this.mLiveRecordHelper = liveRecordHelper  ;
    }
    public @Provides
    LiveRecordView provideLiveRecordView() {
        return mLiveRecordView;
    }

    public @Provides
    LiveRecordHelper provideLiveRecordHelper() {
        return mLiveRecordHelper;
    }

    public @Provides
    LiveRecordPresenter provideLiveRecordPresenter(LiveRecordHelper liveRecordHelper ,LiveRecordView view) {
        return new LiveRecordPresenterImpl(liveRecordHelper,view);
    }
}
