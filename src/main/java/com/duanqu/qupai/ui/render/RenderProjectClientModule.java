/*
 * Exposes one scene factory client under three types. Each method returns its argument unchanged,
 * so one implementation object comes back as a SceneFactoryClient, a SceneFactory.Client or an
 * AssetResolver.
 */
package com.duanqu.qupai.ui.render;

import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClient;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;

/**
 * Dagger 2 Module for RenderProjectClient objects.
 *
 */
public class RenderProjectClientModule {

    SceneFactoryClient provideSceneFactoryClient(final SceneFactoryClientImpl impl) {
        return impl;
    }

    SceneFactory.Client provideSceneFactoryClient2(final SceneFactoryClient impl) {
        return impl;
    }

    AssetResolver provideAssetResolver(final SceneFactoryClient impl) {
        return impl;
    }
}
