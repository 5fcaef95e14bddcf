/*
 * Supplies a StageHost by fetching a Context and an AssetResolver from their providers and passing
 * them to RenderModule.provideStageHost on each get(). Nothing is cached here, so repeated calls
 * build separate hosts unless the factory is wrapped in a scoped provider. A null return from the
 * module raises a NullPointerException before it reaches a caller.
 */
package com.duanqu.qupai.ui.render;

import android.content.Context;

import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.stage.android.StageHost;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RenderModule_ProvideStageHostFactory implements Factory<StageHost> {
  private final RenderModule module;
  private final Provider<Context> contextProvider;
  private final Provider<AssetResolver> asset_resolverProvider;

  public RenderModule_ProvideStageHostFactory(RenderModule module, Provider<Context> contextProvider, Provider<AssetResolver> asset_resolverProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert asset_resolverProvider != null;
    this.asset_resolverProvider = asset_resolverProvider;
  }

  @Override
  public StageHost get() {  
    // Both inputs are fetched anew on each call, so the host sees whatever the providers currently
    // return.
    StageHost provided = module.provideStageHost(contextProvider.get(), asset_resolverProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<StageHost> create(RenderModule module, Provider<Context> contextProvider, Provider<AssetResolver> asset_resolverProvider) {  
    return new RenderModule_ProvideStageHostFactory(module, contextProvider, asset_resolverProvider);
  }
}
