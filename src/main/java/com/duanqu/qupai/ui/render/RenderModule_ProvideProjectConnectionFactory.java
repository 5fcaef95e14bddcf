package com.duanqu.qupai.ui.render;

import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.WorkspaceClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a ProjectConnection on the workspace from clientProvider. A null result throws instead of
 * being returned.
 */
public final class RenderModule_ProvideProjectConnectionFactory implements Factory<ProjectConnection> {
  private final RenderModule module;
  private final Provider<WorkspaceClient> clientProvider;

  public RenderModule_ProvideProjectConnectionFactory(RenderModule module, Provider<WorkspaceClient> clientProvider) {  
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  @Override
  public ProjectConnection get() {  
    ProjectConnection provided = module.provideProjectConnection(clientProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ProjectConnection> create(RenderModule module, Provider<WorkspaceClient> clientProvider) {  
    return new RenderModule_ProvideProjectConnectionFactory(module, clientProvider);
  }
}
