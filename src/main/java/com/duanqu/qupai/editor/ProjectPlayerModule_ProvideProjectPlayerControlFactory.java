/*
 * Adapts ProjectPlayerModule's provider method to a Factory. Each get() pulls a Context and an
 * AssetResolver from their providers, passes them to the module, and returns the result, so every
 * call builds a new player unless something outside the factory caches it. A null result throws a
 * NullPointerException. The constructor checks its arguments with assert statements, which run
 * only when assertions are enabled, and create() is a static factory that forwards to the
 * constructor.
 */
package com.duanqu.qupai.editor;

import android.content.Context;

import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.media.android.ProjectPlayerControl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProjectPlayerModule_ProvideProjectPlayerControlFactory implements Factory<ProjectPlayerControl> {
  private final ProjectPlayerModule module;
  private final Provider<Context> contextProvider;
  private final Provider<AssetResolver> resolverProvider;

  public ProjectPlayerModule_ProvideProjectPlayerControlFactory(ProjectPlayerModule module, Provider<Context> contextProvider, Provider<AssetResolver> resolverProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert resolverProvider != null;
    this.resolverProvider = resolverProvider;
  }

  @Override
  public ProjectPlayerControl get() {  
    // Both providers are asked for a value on every call, in the order of the method's parameters.
    ProjectPlayerControl provided = module.provideProjectPlayerControl(contextProvider.get(), resolverProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ProjectPlayerControl> create(ProjectPlayerModule module, Provider<Context> contextProvider, Provider<AssetResolver> resolverProvider) {  
    return new ProjectPlayerModule_ProvideProjectPlayerControlFactory(module, contextProvider, resolverProvider);
  }
}
