/*
 * Dagger module that exposes the token client given to its constructor. It also builds a
 * LivePlayPauseModel from the token client Dagger resolves, normally that same one.
 */
package com.duanqu.qupai.modules;

import com.duanqu.qupai.models.LivePlayPauseModel;
import com.duanqu.qupai.services.TokenClient;

import dagger.Module;
import dagger.Provides;

/**
 * 默认该类名就是X+Module ;
 * 提供一些类 作为 Dagger的提供者 ;
 */
@Module
public class ModelModule {

    private TokenClient mTokenClient ;

    public ModelModule(TokenClient client) {

        this.mTokenClient = client ;
    }

    public @Provides
    TokenClient provideTokenClient() {
        return mTokenClient;
    }


    public @Provides
    LivePlayPauseModel provideLivePlayPauseModel(TokenClient tokenClient ) {
        // A new model is created on each call, and each starts with no loader until its first
        // livePlayPause call.
        return new LivePlayPauseModel(tokenClient);
    }

}
