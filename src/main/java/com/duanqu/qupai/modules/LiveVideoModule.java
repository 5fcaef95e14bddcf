/*
 * Dagger module for live video playback that stores a view, a play helper, a context and a pause
 * model from its constructor. The view, helper and pause model are exposed as providers. The
 * presenter provider combines those resolved values with the stored context to build a
 * LiveVideoPlayPresenterImpl.
 */
package com.duanqu.qupai.modules;

import android.content.Context;

import com.duanqu.qupai.models.LivePlayPauseModel;
import com.duanqu.qupai.presenter.LiveVideoPresenter;
import com.duanqu.qupai.presenter.impl.LiveVideoPlayPresenterImpl;
import com.duanqu.qupai.ui.live.LivePlayHelper;
import com.duanqu.qupai.ui.live.LiveVideoView;

import dagger.Module;
import dagger.Provides;

/**
 * 默认该类名就是X+Module ;
 * 提供一些类 作为 Dagger的提供者 ;
 */
@Module
public class LiveVideoModule {

    private LiveVideoView mVideoView;

    private LivePlayHelper mLivePlayHelper ;

    /**
     * No provider offers this context; only the presenter method reads it, straight from this
     * field.
     */
    private Context mContext ;

    /**
     * Every provideLivePlayPauseModel call returns this same instance, so presenters built here
     * share one pause model.
     */
    private LivePlayPauseModel mPlayPauseModel ;

    public LiveVideoModule(LiveVideoView videoView , LivePlayHelper livePlayHelper , Context appContext , LivePlayPauseModel playPauseModel) {
        this.mVideoView = videoView;
        this.mLivePlayHelper = livePlayHelper  ;
        this.mContext = appContext ;
        this.mPlayPauseModel = playPauseModel ;
    }
    public @Provides
    LiveVideoView provideLiveVideoView() {
        return mVideoView;
    }

    public @Provides
    LivePlayHelper provideLivePlayHelper() {
        return mLivePlayHelper;
    }
    public @Provides
    LivePlayPauseModel provideLivePlayPauseModel () {return mPlayPauseModel ;}

    public @Provides
    LiveVideoPresenter provideLiveVideoPresenter(LiveVideoView view ,LivePlayHelper livePlayHelper ,LivePlayPauseModel playPauseModel ) {
        // The context comes from the field, while the other three arguments are resolved by
        // Dagger.
        return new LiveVideoPlayPresenterImpl(view,livePlayHelper , mContext , playPauseModel);
    }
}
