/*
 * Builds the dubbing screen's object graph with Dagger. A Builder collects five module and
 * component inputs, and initialize wires a chain of providers: values owned by the enclosing
 * VideoActivityComponent are adapted into providers, scene, asset, sound and project clients are
 * built on top of them, and everything converges on one DubbingSession. That session feeds both
 * the DubbingFragment injector and the DubbingBindingFactory, so the fragment and its binding
 * share one session and one player control per component. The three overridden methods expose the
 * graph to callers.
 */
package com.duanqu.qupai.editor.dubbing;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.duanqu.qupai.VideoActivityComponent;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.editor.ProjectClientModule;
import com.duanqu.qupai.editor.ProjectClientModule_ProvideProjectClientFactory;
import com.duanqu.qupai.editor.ProjectClientModule_ProvideSoundProjectFactoryClientFactory;
import com.duanqu.qupai.editor.ProjectPlayerModule;
import com.duanqu.qupai.editor.ProjectPlayerModule_ProvideProjectPlayerControlFactory;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient_Factory;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClient;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl_Factory;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.ui.render.RenderProjectClientModule;
import com.duanqu.qupai.ui.render.RenderProjectClientModule_ProvideAssetResolverFactory;
import com.duanqu.qupai.ui.render.RenderProjectClientModule_ProvideSceneFactoryClient2Factory;
import com.duanqu.qupai.ui.render.RenderProjectClientModule_ProvideSceneFactoryClientFactory;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerDubbingComponent extends DubbingComponent {
  /**
   * Providers wrapped in ScopedProvider hand out one cached instance per component. The plain
   * factories, such as the ones for SceneFactoryClientImpl, SoundProjectFactoryClient and
   * DubbingBindingFactory, build a new object on every get.
   */
  private Provider<VideoSessionCreateInfo> getCreateInfoProvider;
  private Provider<Context> provideContextProvider;
  private Provider<AssetRepository> getAssetRepoProvider;
  private Provider<JSONSupport> getJSONSupportProvider;
  private Provider<SceneFactoryClientImpl> sceneFactoryClientImplProvider;
  private Provider<SceneFactoryClient> provideSceneFactoryClientProvider;
  private Provider<AssetResolver> provideAssetResolverProvider;
  private Provider<ProjectPlayerControl> provideProjectPlayerControlProvider;
  private Provider<DubbingSessionClient> provideSessionClientProvider;
  private Provider<ProjectConnection> getProjectConnectionProvider;
  private Provider<SceneFactory.Client> provideSceneFactoryClient2Provider;
  private Provider<SoundProjectFactoryClient> soundProjectFactoryClientProvider;
  private Provider<SoundProjectFactory.Client> provideSoundProjectFactoryClientProvider;
  private Provider<ProjectOptions> getProjectOptionsProvider;
  private Provider<ProjectClient> provideProjectClientProvider;
  private Provider<DubbingSession> dubbingSessionProvider;
  private MembersInjector<DubbingFragment> dubbingFragmentMembersInjector;
  private Provider<Activity> provideActivityProvider;
  private Provider<Tracker> getTrackerProvider;
  private Provider<DubbingBindingFactory> dubbingBindingFactoryProvider;

  /**
   * The constructor is private, so components are only created through Builder.build, which checks
   * the required inputs before initialize runs.
   */
  private DaggerDubbingComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {  
    // Each adapter copies the parent component reference once and calls through to it on every
    // get. A null result becomes a NullPointerException instead of being passed into the graph.
    this.getCreateInfoProvider = new Factory<VideoSessionCreateInfo>() {
      private final VideoActivityComponent videoActivityComponent = builder.videoActivityComponent;

      @Override
      public VideoSessionCreateInfo get() {    
        VideoSessionCreateInfo provided = videoActivityComponent.getCreateInfo();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The context, and the activity below, come from the DubbingModule, which DubbingFragment
    // constructs with itself.
    this.provideContextProvider =
        DubbingModule_ProvideContextFactory.create(builder.dubbingModule);
    this.getAssetRepoProvider = new Factory<AssetRepository>() {
      private final VideoActivityComponent videoActivityComponent = builder.videoActivityComponent;

      @Override
      public AssetRepository get() {    
        AssetRepository provided = videoActivityComponent.getAssetRepo();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.getJSONSupportProvider = new Factory<JSONSupport>() {
      private final VideoActivityComponent videoActivityComponent = builder.videoActivityComponent;

      @Override
      public JSONSupport get() {    
        JSONSupport provided = videoActivityComponent.getJSONSupport();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Unscoped and with no extra member injection; its only consumer here is the scoped provider
    // below, which caches whatever the module builds from it.
    this.sceneFactoryClientImplProvider =
        SceneFactoryClientImpl_Factory.create(
            MembersInjectors.<SceneFactoryClientImpl>noOp(),
            provideContextProvider,
            getAssetRepoProvider,
            getJSONSupportProvider);
    this.provideSceneFactoryClientProvider =
        ScopedProvider.create(
            RenderProjectClientModule_ProvideSceneFactoryClientFactory.create(
                builder.renderProjectClientModule, sceneFactoryClientImplProvider));
    // The asset resolver and the second scene-factory client both receive the same cached
    // SceneFactoryClient.
    this.provideAssetResolverProvider =
        ScopedProvider.create(
            RenderProjectClientModule_ProvideAssetResolverFactory.create(
                builder.renderProjectClientModule, provideSceneFactoryClientProvider));
    // The player control depends on the context and the asset resolver. Because it is scoped, it
    // is the single instance injected into DubbingFragment and passed to DubbingSession.
    this.provideProjectPlayerControlProvider =
        ScopedProvider.create(
            ProjectPlayerModule_ProvideProjectPlayerControlFactory.create(
                builder.projectPlayerModule, provideContextProvider, provideAssetResolverProvider));
    this.provideSessionClientProvider =
        ScopedProvider.create(
            DubbingModule_ProvideSessionClientFactory.create(builder.dubbingModule));
    this.getProjectConnectionProvider = new Factory<ProjectConnection>() {
      private final VideoActivityComponent videoActivityComponent = builder.videoActivityComponent;

      @Override
      public ProjectConnection get() {    
        ProjectConnection provided = videoActivityComponent.getProjectConnection();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.provideSceneFactoryClient2Provider =
        ScopedProvider.create(
            RenderProjectClientModule_ProvideSceneFactoryClient2Factory.create(
                builder.renderProjectClientModule, provideSceneFactoryClientProvider));
    // The sound-project client is built fresh from the asset repository on each get, but the
    // scoped provider below caches the module's result once per component.
    this.soundProjectFactoryClientProvider =
        SoundProjectFactoryClient_Factory.create(getAssetRepoProvider);
    this.provideSoundProjectFactoryClientProvider =
        ScopedProvider.create(
            ProjectClientModule_ProvideSoundProjectFactoryClientFactory.create(
                builder.projectClientModule, soundProjectFactoryClientProvider));
    this.getProjectOptionsProvider = new Factory<ProjectOptions>() {
      private final VideoActivityComponent videoActivityComponent = builder.videoActivityComponent;

      @Override
      public ProjectOptions get() {    
        ProjectOptions provided = videoActivityComponent.getProjectOptions();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The project client combines the parent's project connection, asset repository, options and
    // JSON support with the locally built scene and sound clients. Being scoped, it is built at
    // most once per component.
    this.provideProjectClientProvider =
        ScopedProvider.create(
            ProjectClientModule_ProvideProjectClientFactory.create(
                builder.projectClientModule,
                getProjectConnectionProvider,
                getAssetRepoProvider,
                provideSceneFactoryClient2Provider,
                provideSoundProjectFactoryClientProvider,
                getProjectOptionsProvider,
                getJSONSupportProvider));
    // The single DubbingSession per component. DubbingBindingFactory receives this same provider,
    // so the session a binding registers with is the one the fragment drives.
    this.dubbingSessionProvider =
        ScopedProvider.create(
            DubbingSession_Factory.create(
                provideSessionClientProvider,
                provideProjectClientProvider,
                provideProjectPlayerControlProvider));
    // The Fragment base class gets a no-op injector, so only the DubbingFragment's own player and
    // session fields are filled.
    this.dubbingFragmentMembersInjector =
        DubbingFragment_MembersInjector.create(
            MembersInjectors.<Fragment>noOp(),
            provideProjectPlayerControlProvider,
            dubbingSessionProvider);
    this.provideActivityProvider =
        DubbingModule_ProvideActivityFactory.create(builder.dubbingModule);
    this.getTrackerProvider = new Factory<Tracker>() {
      private final VideoActivityComponent videoActivityComponent = builder.videoActivityComponent;

      @Override
      public Tracker get() {    
        Tracker provided = videoActivityComponent.getTracker();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Unscoped, so each getBindingFactory call returns a new DubbingBindingFactory, though all of
    // them share the scoped session provider.
    this.dubbingBindingFactoryProvider =
        DubbingBindingFactory_Factory.create(
            dubbingSessionProvider, provideActivityProvider, getTrackerProvider);
  }

  /**
   * Fills the fragment's player and session fields; DubbingFragment calls this from onCreate,
   * before any view is built.
   */
  @Override
  public void inject(DubbingFragment fragment) {  
    dubbingFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public DubbingBindingFactory getBindingFactory() {    
    return dubbingBindingFactoryProvider.get();
  }

  /**
   * Not cached: each call goes back to the parent component and fails with a NullPointerException
   * if that returns null.
   */
  @Override
  public VideoSessionCreateInfo getCreateInfo() {    
    return getCreateInfoProvider.get();
  }

  /**
   * Collects the inputs for one component; a Builder can only be obtained from builder() because
   * its constructor is private.
   */
  public static final class Builder {
    private DubbingModule dubbingModule;
    private ProjectClientModule projectClientModule;
    private ProjectPlayerModule projectPlayerModule;
    private RenderProjectClientModule renderProjectClientModule;
    private VideoActivityComponent videoActivityComponent;
  
    private Builder() {  
    }
  
    /**
     * dubbingModule and videoActivityComponent are required, while the other three modules fall
     * back to default instances. The defaults are stored back into the builder, so a second build
     * call reuses the same module objects. When both required inputs are missing, the
     * dubbingModule error is reported first.
     */
    public DubbingComponent build() {  
      if (dubbingModule == null) {
        throw new IllegalStateException("dubbingModule must be set");
      }
      if (projectClientModule == null) {
        this.projectClientModule = new ProjectClientModule();
      }
      if (projectPlayerModule == null) {
        this.projectPlayerModule = new ProjectPlayerModule();
      }
      if (renderProjectClientModule == null) {
        this.renderProjectClientModule = new RenderProjectClientModule();
      }
      if (videoActivityComponent == null) {
        throw new IllegalStateException("videoActivityComponent must be set");
      }
      return new DaggerDubbingComponent(this);
    }
  
    /**
     * Each setter rejects null immediately and returns the builder for chaining; a later call
     * replaces the earlier value.
     */
    public Builder dubbingModule(DubbingModule dubbingModule) {  
      if (dubbingModule == null) {
        throw new NullPointerException("dubbingModule");
      }
      this.dubbingModule = dubbingModule;
      return this;
    }
  
    public Builder projectClientModule(ProjectClientModule projectClientModule) {  
      if (projectClientModule == null) {
        throw new NullPointerException("projectClientModule");
      }
      this.projectClientModule = projectClientModule;
      return this;
    }
  
    public Builder projectPlayerModule(ProjectPlayerModule projectPlayerModule) {  
      if (projectPlayerModule == null) {
        throw new NullPointerException("projectPlayerModule");
      }
      this.projectPlayerModule = projectPlayerModule;
      return this;
    }
  
    public Builder renderProjectClientModule(RenderProjectClientModule renderProjectClientModule) {  
      if (renderProjectClientModule == null) {
        throw new NullPointerException("renderProjectClientModule");
      }
      this.renderProjectClientModule = renderProjectClientModule;
      return this;
    }
  
    public Builder videoActivityComponent(VideoActivityComponent videoActivityComponent) {  
      if (videoActivityComponent == null) {
        throw new NullPointerException("videoActivityComponent");
      }
      this.videoActivityComponent = videoActivityComponent;
      return this;
    }
  }
}
