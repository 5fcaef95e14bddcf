/*
 * Dagger factory for ProjectConnection. Each get first pulls a WorkspaceClient from its provider
 * and passes it to the module's provideProjectConnection. A null result is rejected with an
 * exception. The constructor asserts that neither argument is null.
 */
package com.duanqu.qupai;

import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.WorkspaceClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DraftsActivityModule_ProvideProjectConnectionFactory implements Factory<ProjectConnection> {
  private final DraftsActivityModule module;
  private final Provider<WorkspaceClient> wsProvider;

  public DraftsActivityModule_ProvideProjectConnectionFactory(
      DraftsActivityModule module, Provider<WorkspaceClient> wsProvider) {
    assert module != null;
    this.module = module;
    assert wsProvider != null;
    this.wsProvider = wsProvider;
  }

  @Override
  public ProjectConnection get() {
    // Calls the workspace provider again on every get, so any reuse of the result depends on how
    // that provider is scoped.
    ProjectConnection provided = module.provideProjectConnection(wsProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ProjectConnection> create(
      DraftsActivityModule module, Provider<WorkspaceClient> wsProvider) {
    return new DraftsActivityModule_ProvideProjectConnectionFactory(module, wsProvider);
  }
}
