/*
 * Lets the component get a WorkspaceClient on demand: each get asks the session-client provider
 * for a client, passes it to the module's provideWorkspace, and rejects a null result with a
 * NullPointerException. create is a static shortcut for the constructor, whose asserts run only
 * with Java assertions enabled.
 */
package com.duanqu.qupai;

import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.WorkspaceClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoActivityModule_ProvideWorkspaceFactory implements Factory<WorkspaceClient> {
  private final VideoActivityModule module;
  private final Provider<VideoSessionClient> vs_clientProvider;

  public VideoActivityModule_ProvideWorkspaceFactory(
      VideoActivityModule module, Provider<VideoSessionClient> vs_clientProvider) {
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
      VideoActivityModule module, Provider<VideoSessionClient> vs_clientProvider) {
    return new VideoActivityModule_ProvideWorkspaceFactory(module, vs_clientProvider);
  }
}
