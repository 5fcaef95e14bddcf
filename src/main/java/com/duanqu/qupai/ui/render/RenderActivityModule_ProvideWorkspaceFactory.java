/*
 * Produces a WorkspaceClient on demand. Each get() fetches the VideoSessionClient from its
 * provider and hands it to the module's provideWorkspace, so every call creates a new workspace
 * unless the caller caches the result. A null result is turned into a NullPointerException at
 * once. The static create method is how the component builds this factory.
 */
package com.duanqu.qupai.ui.render;

import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.WorkspaceClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RenderActivityModule_ProvideWorkspaceFactory implements Factory<WorkspaceClient> {
  private final RenderActivityModule module;
  private final Provider<VideoSessionClient> vs_clientProvider;

  public RenderActivityModule_ProvideWorkspaceFactory(RenderActivityModule module, Provider<VideoSessionClient> vs_clientProvider) {  
    assert module != null;
    this.module = module;
    assert vs_clientProvider != null;
    this.vs_clientProvider = vs_clientProvider;
  }

  @Override
  public WorkspaceClient get() {  
    // The provider is read on every call, so a different VideoSessionClient from an unscoped
    // provider would yield a workspace tied to that client.
    WorkspaceClient provided = module.provideWorkspace(vs_clientProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<WorkspaceClient> create(RenderActivityModule module, Provider<VideoSessionClient> vs_clientProvider) {  
    return new RenderActivityModule_ProvideWorkspaceFactory(module, vs_clientProvider);
  }
}
