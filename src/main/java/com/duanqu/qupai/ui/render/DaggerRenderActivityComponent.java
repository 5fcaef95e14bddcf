/*
 * Wires the render screen's object graph. The builder collects a required RenderActivityModule and
 * VideoSessionClient, plus optional modules, and initialize links one provider per dependency so
 * that each consumer pulls its inputs from the providers set up before it. Nothing is built until
 * inject asks for the RenderSession, which pulls the workspace, project connection, project
 * client, render request, task manager, stage host and create info through those providers.
 * Providers wrapped in ScopedProvider hand out one instance per component, so the WorkspaceClient
 * and the scene factory client are shared by every consumer in this graph.
 */
package com.duanqu.qupai.ui.render;

import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.editor.ProjectClientModule;
import com.duanqu.qupai.editor.ProjectClientModule_ProvideProjectClientFactory;
import com.duanqu.qupai.editor.ProjectClientModule_ProvideSoundProjectFactoryClientFactory;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient_Factory;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClient;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl_Factory;
import com.duanqu.qupai.stage.android.StageHost;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerRenderActivityComponent extends RenderActivityComponent {
  private Provider<VideoSessionClient> videoSessionClientProvider;
  private Provider<WorkspaceClient> provideWorkspaceProvider;
  private Provider<ProjectConnection> provideProjectConnectionProvider;
  private Provider<Context> provideContextProvider;
  private Provider<AssetRepository> getAssetRepositoryProvider;
  private Provider<JSONSupport> getJSONSupportProvider;
  private Provider<SceneFactoryClientImpl> sceneFactoryClientImplProvider;
  private Provider<SceneFactoryClient> provideSceneFactoryClientProvider;
  private Provider<SceneFactory.Client> provideSceneFactoryClient2Provider;
  private Provider<SoundProjectFactoryClient> soundProjectFactoryClientProvider;
  private Provider<SoundProjectFactory.Client> provideSoundProjectFactoryClientProvider;
  private Provider<ProjectOptions> getProjectOptionsProvider;
  private Provider<ProjectClient> provideProjectClientProvider;
  private Provider<RenderRequest> provideRenderRequestProvider;
  private Provider<RenderTaskManager> provideRenderTaskManagerProvider;
  private Provider<AssetResolver> provideAssetResolverProvider;
  private Provider<StageHost> provideStageHostProvider;
  private Provider<VideoSessionCreateInfo> getCreateInfoProvider;
  private Provider<RenderSession> provideRenderSessionProvider;
  private MembersInjector<RenderProgressActivity> renderProgressActivityMembersInjector;

  /**
   * Only build() calls this, after it has filled in default modules and checked the two required
   * inputs, so initialize can read every builder field without null handling.
   */
  private DaggerRenderActivityComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignments follow dependency order: each factory captures the provider objects passed to it
   * at creation, so a provider must be assigned before any later line passes it along. Moving a
   * line above its inputs would hand a null field to a factory, which its asserts catch only when
   * assertions are enabled.
   */
  private void initialize(final Builder builder) {

    // Wraps the caller's VideoSessionClient so that every get() returns that same object; the
    // workspace factory and the four pass-through factories below read from it.
    this.videoSessionClientProvider = InstanceFactory.create(builder.videoSessionClient);

    // Scoped, so createWorkspace runs at most once per component, and the project connection and
    // render session below receive the same WorkspaceClient.
    this.provideWorkspaceProvider = ScopedProvider.create(RenderActivityModule_ProvideWorkspaceFactory.create(builder.renderActivityModule, videoSessionClientProvider));

    this.provideProjectConnectionProvider = ScopedProvider.create(RenderModule_ProvideProjectConnectionFactory.create(builder.renderModule, provideWorkspaceProvider));

    // Unscoped pass-through: every get() asks the VideoSessionClient again, and a null answer
    // fails with a NullPointerException at that moment rather than at build time. JSON support,
    // project options and create info below follow the same pattern.
    this.getAssetRepositoryProvider = new Factory<AssetRepository>() {
      private final VideoSessionClient videoSessionClient = builder.videoSessionClient;

      @Override
      public AssetRepository get() {
        AssetRepository provided = videoSessionClient.getAssetRepository();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    // Not scoped, but each get() returns the same activity the module was constructed with.
    this.provideContextProvider = RenderActivityModule_ProvideContextFactory.create(builder.renderActivityModule);

    this.getJSONSupportProvider = new Factory<JSONSupport>() {
      private final VideoSessionClient videoSessionClient = builder.videoSessionClient;

      @Override
      public JSONSupport get() {
        JSONSupport provided = videoSessionClient.getJSONSupport();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    // Unscoped, so each get() would build a new SceneFactoryClientImpl; only the scoped wrapper on
    // the next line calls it, which keeps it to one instance per component.
    this.sceneFactoryClientImplProvider = SceneFactoryClientImpl_Factory.create(
        MembersInjectors.<SceneFactoryClientImpl>noOp(), provideContextProvider, getAssetRepositoryProvider, getJSONSupportProvider);

    this.provideSceneFactoryClientProvider = ScopedProvider.create(RenderProjectClientModule_ProvideSceneFactoryClientFactory.create(builder.renderProjectClientModule, sceneFactoryClientImplProvider));

    // Wraps the scoped provider above rather than the implementation factory, so the project
    // client gets the same scene factory client object that the asset resolver gets.
    this.provideSceneFactoryClient2Provider = ScopedProvider.create(RenderProjectClientModule_ProvideSceneFactoryClient2Factory.create(builder.renderProjectClientModule, provideSceneFactoryClientProvider));

    // Unscoped here; the scoped wrapper on the next line is its only consumer, so one
    // SoundProjectFactoryClient exists per component.
    this.soundProjectFactoryClientProvider = SoundProjectFactoryClient_Factory.create(getAssetRepositoryProvider);

    this.provideSoundProjectFactoryClientProvider = ScopedProvider.create(ProjectClientModule_ProvideSoundProjectFactoryClientFactory.create(builder.projectClientModule, soundProjectFactoryClientProvider));

    this.getProjectOptionsProvider = new Factory<ProjectOptions>() {
      private final VideoSessionClient videoSessionClient = builder.videoSessionClient;

      @Override
      public ProjectOptions get() {
        ProjectOptions provided = videoSessionClient.getProjectOptions();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    // The connection, scene client and sound client arrive through scoped providers and so are
    // shared. Asset repository, options and JSON support are re-read from the VideoSessionClient
    // whenever this factory runs, which, being scoped, is once.
    this.provideProjectClientProvider = ScopedProvider.create(ProjectClientModule_ProvideProjectClientFactory.create(builder.projectClientModule, provideProjectConnectionProvider, getAssetRepositoryProvider, provideSceneFactoryClient2Provider, provideSoundProjectFactoryClientProvider, getProjectOptionsProvider, getJSONSupportProvider));

    this.provideRenderRequestProvider = ScopedProvider.create(RenderActivityModule_ProvideRenderRequestFactory.create(builder.renderActivityModule));

    // Scoped, so the render session gets the one task manager this component creates.
    this.provideRenderTaskManagerProvider = ScopedProvider.create(RenderModule_ProvideRenderTaskManagerFactory.create(builder.renderModule));

    // Built from the same scoped scene factory client, so the stage host resolves assets through
    // the object the project client also uses.
    this.provideAssetResolverProvider = ScopedProvider.create(RenderProjectClientModule_ProvideAssetResolverFactory.create(builder.renderProjectClientModule, provideSceneFactoryClientProvider));

    this.provideStageHostProvider = ScopedProvider.create(RenderModule_ProvideStageHostFactory.create(builder.renderModule, provideContextProvider, provideAssetResolverProvider));

    this.getCreateInfoProvider = new Factory<VideoSessionCreateInfo>() {
      private final VideoSessionClient videoSessionClient = builder.videoSessionClient;

      @Override
      public VideoSessionCreateInfo get() {
        VideoSessionCreateInfo provided = videoSessionClient.getCreateInfo();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    // The root of the graph: the first get() triggers construction of every scoped dependency it
    // needs, and later calls return the cached session.
    this.provideRenderSessionProvider = ScopedProvider.create(RenderModule_ProvideRenderSessionFactory.create(builder.renderModule, provideWorkspaceProvider, provideProjectConnectionProvider, provideProjectClientProvider, provideRenderRequestProvider, provideRenderTaskManagerProvider, provideStageHostProvider, getCreateInfoProvider));

    // The supertype injector is a no-op, so injection only sets the activity's session field.
    this.renderProgressActivityMembersInjector = RenderProgressActivity_MembersInjector.create(
        MembersInjectors.noOp(), provideRenderSessionProvider);
  }

  /**
   * The first call builds the whole graph. Later calls, on the same or another activity, receive
   * that same RenderSession from the scoped provider.
   */
  @Override
  public void inject(RenderProgressActivity activity) {
    renderProgressActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Collects modules and the VideoSessionClient. Each setter rejects null at once, and a repeated
   * call replaces the earlier value.
   */
  public static final class Builder {
    private RenderActivityModule renderActivityModule;
    private ProjectClientModule projectClientModule;
    private RenderModule renderModule;
    private RenderProjectClientModule renderProjectClientModule;
    private VideoSessionClient videoSessionClient;

    private Builder() {
    }

    /**
     * renderActivityModule and videoSessionClient have no default and must be set, or an
     * IllegalStateException is thrown; the other three modules are created with their no-argument
     * constructors when absent. Because the defaults are filled in before the videoSessionClient
     * check, a failing build still leaves those defaults stored in this builder.
     */
    public RenderActivityComponent build() {
      if (renderActivityModule == null) {
        throw new IllegalStateException("renderActivityModule must be set");
      }
      if (projectClientModule == null) {
        this.projectClientModule = new ProjectClientModule();
      }
      if (renderModule == null) {
        this.renderModule = new RenderModule();
      }
      if (renderProjectClientModule == null) {
        this.renderProjectClientModule = new RenderProjectClientModule();
      }
      if (videoSessionClient == null) {
        throw new IllegalStateException("videoSessionClient must be set");
      }
      return new DaggerRenderActivityComponent(this);
    }

    public Builder renderActivityModule(RenderActivityModule renderActivityModule) {
      if (renderActivityModule == null) {
        throw new NullPointerException("renderActivityModule");
      }
      this.renderActivityModule = renderActivityModule;
      return this;
    }

    public Builder projectClientModule(ProjectClientModule projectClientModule) {
      if (projectClientModule == null) {
        throw new NullPointerException("projectClientModule");
      }
      this.projectClientModule = projectClientModule;
      return this;
    }

    public Builder renderModule(RenderModule renderModule) {
      if (renderModule == null) {
        throw new NullPointerException("renderModule");
      }
      this.renderModule = renderModule;
      return this;
    }

    public Builder renderProjectClientModule(RenderProjectClientModule renderProjectClientModule) {
      if (renderProjectClientModule == null) {
        throw new NullPointerException("renderProjectClientModule");
      }
      this.renderProjectClientModule = renderProjectClientModule;
      return this;
    }

    public Builder videoSessionClient(VideoSessionClient videoSessionClient) {
      if (videoSessionClient == null) {
        throw new NullPointerException("videoSessionClient");
      }
      this.videoSessionClient = videoSessionClient;
      return this;
    }
  }
}
