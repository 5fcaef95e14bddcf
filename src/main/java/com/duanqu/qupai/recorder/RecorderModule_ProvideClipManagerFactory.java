/*
 * Adapts RecorderModule.provideClipManager to a Dagger Factory. Each get pulls the options and
 * project connection from their providers and passes them to the module. A null result is
 * rejected, and create is the static way to build the factory.
 */
package com.duanqu.qupai.recorder;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.project.ProjectConnection;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecorderModule_ProvideClipManagerFactory implements Factory<ClipManager> {
  private final RecorderModule module;
  private final Provider<ProjectOptions> optionsProvider;
  private final Provider<ProjectConnection> connProvider;

  public RecorderModule_ProvideClipManagerFactory(RecorderModule module, Provider<ProjectOptions> optionsProvider, Provider<ProjectConnection> connProvider) {  
    // These asserts run only when the JVM has assertions enabled. Otherwise null arguments are
    // stored here and fail later inside get.
    assert module != null;
    this.module = module;
    assert optionsProvider != null;
    this.optionsProvider = optionsProvider;
    assert connProvider != null;
    this.connProvider = connProvider;
  }

  @Override
  public ClipManager get() {  
    ClipManager provided = module.provideClipManager(optionsProvider.get(), connProvider.get());
    // A null from the module becomes a NullPointerException here instead of reaching the injected
    // field.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ClipManager> create(RecorderModule module, Provider<ProjectOptions> optionsProvider, Provider<ProjectConnection> connProvider) {  
    return new RecorderModule_ProvideClipManagerFactory(module, optionsProvider, connProvider);
  }
}
