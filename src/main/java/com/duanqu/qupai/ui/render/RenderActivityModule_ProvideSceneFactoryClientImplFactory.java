/*
 * Dagger factory for SceneFactory.Client. Each get passes the SceneFactoryClientImpl from
 * implProvider to RenderActivityModule.provideSceneFactoryClientImpl and returns the result. The
 * static create method builds the factory.
 */
package com.duanqu.qupai.ui.render;

import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RenderActivityModule_ProvideSceneFactoryClientImplFactory implements Factory<SceneFactory.Client> {
  private final RenderActivityModule module;
  private final Provider<SceneFactoryClientImpl> implProvider;

  public RenderActivityModule_ProvideSceneFactoryClientImplFactory(RenderActivityModule module, Provider<SceneFactoryClientImpl> implProvider) {  
    // Java assertions run only when enabled at runtime, so these checks may be skipped.
    assert module != null;
    this.module = module;
    assert implProvider != null;
    this.implProvider = implProvider;
  }

  @Override
  public SceneFactory.Client get() {  
    SceneFactory.Client provided = module.provideSceneFactoryClientImpl(implProvider.get());
    // The provider method is not nullable, so a null result throws instead of being injected.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SceneFactory.Client> create(RenderActivityModule module, Provider<SceneFactoryClientImpl> implProvider) {  
    return new RenderActivityModule_ProvideSceneFactoryClientImplFactory(module, implProvider);
  }
}
