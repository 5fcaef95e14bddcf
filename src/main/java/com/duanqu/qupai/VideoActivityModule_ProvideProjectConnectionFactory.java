package com.duanqu.qupai;

import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.WorkspaceClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Opens a new ProjectConnection on the workspace on every get().
 */
public final class VideoActivityModule_ProvideProjectConnectionFactory implements Factory<ProjectConnection> {
  private final VideoActivityModule module;
  private final Provider<WorkspaceClient> wsProvider;

  public VideoActivityModule_ProvideProjectConnectionFactory(VideoActivityModule module, Provider<WorkspaceClient> wsProvider) {
    assert module != null;
    this.module = module;
    assert wsProvider != null;
    this.wsProvider = wsProvider;
  }

  @Override
  public ProjectConnection get() {
    ProjectConnection provided = module.provideProjectConnection(wsProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ProjectConnection> create(VideoActivityModule module, Provider<WorkspaceClient> wsProvider) {
    return new VideoActivityModule_ProvideProjectConnectionFactory(module, wsProvider);
  }
}
