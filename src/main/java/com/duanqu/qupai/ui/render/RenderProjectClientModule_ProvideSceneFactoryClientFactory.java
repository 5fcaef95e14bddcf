/*
 * Supplies a SceneFactoryClient by fetching a SceneFactoryClientImpl from the injected provider on
 * each get() and passing it to the module's provide method. A null result is rejected with a
 * NullPointerException rather than handed to callers.
 */
package com.duanqu.qupai.ui.render;

import com.duanqu.qupai.stage.android.SceneFactoryClient;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RenderProjectClientModule_ProvideSceneFactoryClientFactory implements Factory<SceneFactoryClient> {
  private final RenderProjectClientModule module;
  private final Provider<SceneFactoryClientImpl> implProvider;
  
  public RenderProjectClientModule_ProvideSceneFactoryClientFactory(RenderProjectClientModule module, Provider<SceneFactoryClientImpl> implProvider) {  
    assert module != null;
    this.module = module;
    assert implProvider != null;
    this.implProvider = implProvider;
  }

  @Override
  public SceneFactoryClient get() {    
    // implProvider.get() is called once per request, so whether instances are shared depends on
    // how that provider is scoped.
    SceneFactoryClient provided = module.provideSceneFactoryClient(implProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SceneFactoryClient> create(RenderProjectClientModule module, Provider<SceneFactoryClientImpl> implProvider) {  
    return new RenderProjectClientModule_ProvideSceneFactoryClientFactory(module, implProvider);
  }
}
