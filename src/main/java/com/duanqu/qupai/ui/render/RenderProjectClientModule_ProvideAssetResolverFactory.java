/*
 * Produces an AssetResolver on demand by fetching a SceneFactoryClient from its provider and
 * passing it to the module's provideAssetResolver, which returns that same object. Each get()
 * reads the provider again, so the resolver shares identity with the scene factory client only if
 * that provider is scoped. A null result raises a NullPointerException.
 */
package com.duanqu.qupai.ui.render;

import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.stage.android.SceneFactoryClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RenderProjectClientModule_ProvideAssetResolverFactory implements Factory<AssetResolver> {
  private final RenderProjectClientModule module;
  private final Provider<SceneFactoryClient> implProvider;

  public RenderProjectClientModule_ProvideAssetResolverFactory(RenderProjectClientModule module, Provider<SceneFactoryClient> implProvider) {  
    assert module != null;
    this.module = module;
    assert implProvider != null;
    this.implProvider = implProvider;
  }

  @Override
  public AssetResolver get() {  
    // The result is the scene factory client itself, seen through the AssetResolver type.
    AssetResolver provided = module.provideAssetResolver(implProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AssetResolver> create(RenderProjectClientModule module, Provider<SceneFactoryClient> implProvider) {  
    return new RenderProjectClientModule_ProvideAssetResolverFactory(module, implProvider);
  }
}
