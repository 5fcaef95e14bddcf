/*
 * Builds the ProjectPlayerControl for injection. The player draws through a StageHost whose bitmap
 * resolvers are a BitmapLoader using the given Context, followed by a BitmapGenerator using the
 * AssetResolver.
 */
package com.duanqu.qupai.editor;

import android.content.Context;

import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.stage.android.BitmapGenerator;
import com.duanqu.qupai.stage.android.BitmapLoader;
import com.duanqu.qupai.stage.android.StageHost;

import dagger.Module;
import dagger.Provides;

@Module
public class ProjectPlayerModule  {

    @Provides
    ProjectPlayerControl provideProjectPlayerControl(Context context, AssetResolver resolver){
        // Resolvers are added in this order, loader first and generator second.
        final StageHost stageHost = new StageHost.Builder()
                .addBitmapResolver(new BitmapLoader(context))
                .addBitmapResolver(new BitmapGenerator(resolver))
                .get();
        return new ProjectPlayerControl(stageHost);
    }
}
