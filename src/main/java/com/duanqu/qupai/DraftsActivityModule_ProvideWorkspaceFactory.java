/*
 * Dagger factory for WorkspaceClient. Each get pulls the VideoSessionClient from its provider and
 * calls the module's provideWorkspace. A null workspace throws a NullPointerException instead of
 * being returned. The static create method is a shortcut for the constructor.
 */
package com.duanqu.qupai;

import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.WorkspaceClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DraftsActivityModule_ProvideWorkspaceFactory implements Factory<WorkspaceClient> {
  private final DraftsActivityModule module;
  private final Provider<VideoSessionClient> vs_clientProvider;

  public DraftsActivityModule_ProvideWorkspaceFactory(
      DraftsActivityModule module, Provider<VideoSessionClient> vs_clientProvider) {
    assert module != null;
    this.module = module;
    assert vs_clientProvider != null;
    this.vs_clientProvider = vs_clientProvider;
  }

  @Override
  public WorkspaceClient get() {
    WorkspaceClient provided = module.provideWorkspace(vs_clientProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<WorkspaceClient> create(
      DraftsActivityModule module, Provider<VideoSessionClient> vs_clientProvider) {
    return new DraftsActivityModule_ProvideWorkspaceFactory(module, vs_clientProvider);
  }
}
