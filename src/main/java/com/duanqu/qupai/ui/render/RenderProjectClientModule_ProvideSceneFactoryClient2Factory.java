/*
 * Produces a SceneFactory.Client on demand by fetching a SceneFactoryClient from its provider and
 * passing it to the module's provideSceneFactoryClient2, which returns its argument unchanged.
 * Nothing is cached here; every get() reads the provider again, so any sharing of one instance
 * comes from a scoped provider passed in. A null result raises a NullPointerException.
 */
package com.duanqu.qupai.ui.render;

import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RenderProjectClientModule_ProvideSceneFactoryClient2Factory implements Factory<SceneFactory.Client> {
  private final RenderProjectClientModule module;
  private final Provider<SceneFactoryClient> implProvider;

  public RenderProjectClientModule_ProvideSceneFactoryClient2Factory(RenderProjectClientModule module, Provider<SceneFactoryClient> implProvider) {  
    assert module != null;
    this.module = module;
    assert implProvider != null;
    this.implProvider = implProvider;
  }

  @Override
  public SceneFactory.Client get() {  
    // The returned object is the provider's SceneFactoryClient itself, only typed as
    // SceneFactory.Client.
    SceneFactory.Client provided = module.provideSceneFactoryClient2(implProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SceneFactory.Client> create(RenderProjectClientModule module, Provider<SceneFactoryClient> implProvider) {  
    return new RenderProjectClientModule_ProvideSceneFactoryClient2Factory(module, implProvider);
  }
}
