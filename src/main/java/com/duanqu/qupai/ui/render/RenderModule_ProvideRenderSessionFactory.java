/*
 * Supplies a RenderSession by collecting its seven inputs from separate providers and passing them
 * to RenderModule.provideRenderSession. The factory holds no instance of its own: each get() pulls
 * every provider again and builds a new session. One session per component therefore depends on
 * the ScopedProvider wrapped around this factory. A null session from the module becomes a
 * NullPointerException before it reaches the caller.
 */
package com.duanqu.qupai.ui.render;

import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.stage.android.StageHost;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RenderModule_ProvideRenderSessionFactory implements Factory<RenderSession> {
  private final RenderModule module;
  private final Provider<WorkspaceClient> wsProvider;
  private final Provider<ProjectConnection> connProvider;
  private final Provider<ProjectClient> clientProvider;
  private final Provider<RenderRequest> requestProvider;
  private final Provider<RenderTaskManager> task_manProvider;
  private final Provider<StageHost> stage_hostProvider;
  private final Provider<VideoSessionCreateInfo> create_infoProvider;

  /**
   * These asserts check for null providers only when assertions are enabled; otherwise a null
   * provider surfaces as a NullPointerException on the first get().
   */
  public RenderModule_ProvideRenderSessionFactory(RenderModule module, Provider<WorkspaceClient> wsProvider, Provider<ProjectConnection> connProvider, Provider<ProjectClient> clientProvider, Provider<RenderRequest> requestProvider, Provider<RenderTaskManager> task_manProvider, Provider<StageHost> stage_hostProvider, Provider<VideoSessionCreateInfo> create_infoProvider) {  
    assert module != null;
    this.module = module;
    assert wsProvider != null;
    this.wsProvider = wsProvider;
    assert connProvider != null;
    this.connProvider = connProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert requestProvider != null;
    this.requestProvider = requestProvider;
    assert task_manProvider != null;
    this.task_manProvider = task_manProvider;
    assert stage_hostProvider != null;
    this.stage_hostProvider = stage_hostProvider;
    assert create_infoProvider != null;
    this.create_infoProvider = create_infoProvider;
  }

  @Override
  public RenderSession get() {  
    // Providers are read left to right in parameter order. The workspace, the connection and the
    // project client agree on one WorkspaceClient only because the providers handed in are scoped,
    // as they are in the component.
    RenderSession provided = module.provideRenderSession(wsProvider.get(), connProvider.get(), clientProvider.get(), requestProvider.get(), task_manProvider.get(), stage_hostProvider.get(), create_infoProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point with the same arguments as the constructor, used when the component wires
   * its providers.
   */
  public static Factory<RenderSession> create(RenderModule module, Provider<WorkspaceClient> wsProvider, Provider<ProjectConnection> connProvider, Provider<ProjectClient> clientProvider, Provider<RenderRequest> requestProvider, Provider<RenderTaskManager> task_manProvider, Provider<StageHost> stage_hostProvider, Provider<VideoSessionCreateInfo> create_infoProvider) {  
    return new RenderModule_ProvideRenderSessionFactory(module, wsProvider, connProvider, clientProvider, requestProvider, task_manProvider, stage_hostProvider, create_infoProvider);
  }
}
