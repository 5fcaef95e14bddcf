/*
 * Builds the editor's object graph from a parent VideoActivityComponent and four modules, then
 * hands the results to editor fragments and mediators. The Builder collects the inputs, and
 * initialize links the providers so that each dependency is built from its inputs only when first
 * asked for. Values owned by the parent (project connection, asset repository, JSON support,
 * options, navigator, tracker, create info) are fetched through small adapters that reject null.
 * Editor objects such as the project client, session, player control and editor tracker are
 * wrapped in ScopedProvider, so one instance is shared for this component's lifetime. The inject
 * methods delegate to per-type members injectors, and the three getters expose the session, create
 * info and download manager.
 */
package com.duanqu.qupai.editor;

import android.app.Fragment;
import android.content.Context;

import com.duanqu.qupai.VideoActivityComponent;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.asset.DownloadManager;
import com.duanqu.qupai.engine.session.PageNavigator;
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

public final class DaggerEditorComponent extends EditorComponent {
  /**
   * All provider and injector fields are assigned once in initialize and only read after that;
   * fields wrapped in ScopedProvider return one cached instance, while plain factories fetch or
   * build anew on each get.
   */
  private MembersInjector<AudioMixChooserMediator2> audioMixChooserMediator2MembersInjector;

  private Provider<AssetRepositoryClient> provideAssetStoreClientProvider;

  private Provider<ProjectClient> provideProjectClientProvider;

  private Provider<SoundProjectFactoryClient> soundProjectFactoryClientProvider;

  private Provider<SceneFactoryClientImpl> sceneFactoryClientImplProvider;

  private Provider<VideoSessionCreateInfo> getCreateInfoProvider;

  private Provider<DownloadManager> provideDownloadManagerProvider;

  private Provider<AssetResolver> provideAssetResolverProvider;

  private Provider<EditorSession> editorSessionProvider;

  private Provider<SoundProjectFactory.Client> provideSoundProjectFactoryClientProvider;

  private Provider<Tracker> getTrackerProvider;

  private MembersInjector<MVChooserMediator2> mVChooserMediator2MembersInjector;

  private Provider<ProjectOptions> getProjectOptionsProvider;

  private MembersInjector<CaptionChooserMediator> captionChooserMediatorMembersInjector;

  private Provider<ProjectPlayerControl> provideProjectPlayerControlProvider;

  private Provider<Context> provideContextProvider;

  private Provider<Fragment> provideFragmentProvider;

  private MembersInjector<PhotoEditFragment> photoEditFragmentMembersInjector;

  private MembersInjector<EffectDownloadButtonMediator> effectDownloadButtonMediatorMembersInjector;

  private Provider<AssetRepository> getAssetRepoProvider;

  private MembersInjector<VideoEditFragment2> videoEditFragment2MembersInjector;

  private MembersInjector<DIYOverlayChooserMediator2> dIYOverlayChooserMediator2MembersInjector;

  private Provider<EditorTracker> editorTrackerProvider;

  private Provider<PageNavigator> getPageNavigatorProvider;

  private Provider<JSONSupport> getJSONSupportProvider;

  private Provider<ProjectConnection> getProjectConnectionProvider;

  private Provider<SceneFactoryClient> provideSceneFactoryClientProvider;

  private Provider<SceneFactory.Client> provideSceneFactoryClient2Provider;

  /**
   * Private, so instances come only from Builder.build, which has already checked that the parent
   * component and editor module are present.
   */
  private DaggerEditorComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Each provider is created after the providers it takes as arguments, because factories keep the
   * references passed in; reordering so that a field is still null when passed would capture null
   * and fail on first get.
   */
  private void initialize(final Builder builder) {  
    // Forwards to the parent on every get without caching here, and turns a null return into a
    // NullPointerException so the failure surfaces at lookup rather than later in a consumer.
    this.getProjectConnectionProvider = new Factory<ProjectConnection>() {
      // The parent is copied out of the builder when the adapter is created, so later changes to
      // the builder do not reach this provider.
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

    // Unscoped, so every get asks the editor module again for the context.
    this.provideContextProvider = EditorModule_ProvideContextFactory.create(builder.editorModule);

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

    // Unscoped, but it is only read by the scoped provider on the next statement, so within this
    // component one scene factory client is built.
    this.sceneFactoryClientImplProvider = SceneFactoryClientImpl_Factory.create(
        MembersInjectors.noOp(), 
        provideContextProvider, 
        getAssetRepoProvider, 
        getJSONSupportProvider);

    // On the first get this creates the client, and later calls return that same instance; the
    // SceneFactory.Client binding and the asset resolver are both derived from this shared
    // provider.
    this.provideSceneFactoryClientProvider = ScopedProvider.create(RenderProjectClientModule_ProvideSceneFactoryClientFactory.create(builder.renderProjectClientModule, sceneFactoryClientImplProvider));

    this.provideSceneFactoryClient2Provider = ScopedProvider.create(RenderProjectClientModule_ProvideSceneFactoryClient2Factory.create(builder.renderProjectClientModule, provideSceneFactoryClientProvider));

    this.soundProjectFactoryClientProvider = SoundProjectFactoryClient_Factory.create(getAssetRepoProvider);

    // Scoped wrapper around the unscoped sound client factory, so the project client and any later
    // users share one sound project factory client.
    this.provideSoundProjectFactoryClientProvider = ScopedProvider.create(ProjectClientModule_ProvideSoundProjectFactoryClientFactory.create(builder.projectClientModule, soundProjectFactoryClientProvider));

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

    // The project client draws on six providers; because the scene and sound clients it receives
    // are scoped, it shares those instances with the asset resolver and any other consumer.
    this.provideProjectClientProvider = ScopedProvider.create(ProjectClientModule_ProvideProjectClientFactory.create(builder.projectClientModule, getProjectConnectionProvider, getAssetRepoProvider, provideSceneFactoryClient2Provider, provideSoundProjectFactoryClientProvider, getProjectOptionsProvider, getJSONSupportProvider));

    // One asset store client per component, built from the parent's asset repository and injected
    // into both edit fragments and all four chooser mediators.
    this.provideAssetStoreClientProvider = ScopedProvider.create(EditorModule_ProvideAssetStoreClientFactory.create(builder.editorModule, getAssetRepoProvider));

    // Unscoped, so the fragment is read from the editor module on each get.
    this.provideFragmentProvider = EditorModule_ProvideFragmentFactory.create(builder.editorModule);

    this.provideAssetResolverProvider = ScopedProvider.create(RenderProjectClientModule_ProvideAssetResolverFactory.create(builder.renderProjectClientModule, provideSceneFactoryClientProvider));

    // One player control per component, built from the context and the shared asset resolver; both
    // edit fragments and the session receive this same instance.
    this.provideProjectPlayerControlProvider = ScopedProvider.create(ProjectPlayerModule_ProvideProjectPlayerControlFactory.create(builder.projectPlayerModule, provideContextProvider, provideAssetResolverProvider));

    this.getPageNavigatorProvider = new Factory<PageNavigator>() {
      private final VideoActivityComponent videoActivityComponent = builder.videoActivityComponent;

      @Override
      public PageNavigator get() {
        PageNavigator provided = videoActivityComponent.getPageNavigator();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    // The session ties together the fragment, player control, asset repository, navigator and
    // project client; being scoped, getEditorSession and every mediator injection see the same
    // session.
    this.editorSessionProvider = ScopedProvider.create(EditorSession_Factory.create(provideFragmentProvider, provideProjectPlayerControlProvider, getAssetRepoProvider, getPageNavigatorProvider, provideProjectClientProvider));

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

    // One editor tracker per component, pairing the fragment with the parent's tracker.
    this.editorTrackerProvider = ScopedProvider.create(EditorTracker_Factory.create(
        MembersInjectors.noOp(), 
        provideFragmentProvider, 
        getTrackerProvider));

    // Injects six fields into the photo fragment; the noOp first argument supplies nothing for the
    // supertype's members.
    this.photoEditFragmentMembersInjector = PhotoEditFragment_MembersInjector.create(
        MembersInjectors.noOp(), 
        provideProjectClientProvider, 
        provideAssetStoreClientProvider, 
        editorSessionProvider, 
        provideProjectPlayerControlProvider, 
        editorTrackerProvider, 
        getAssetRepoProvider);

    // Same six dependencies as the photo fragment, passed in a different order to match the video
    // fragment's injector.
    this.videoEditFragment2MembersInjector = VideoEditFragment2_MembersInjector.create(
        MembersInjectors.noOp(), 
        provideProjectPlayerControlProvider, 
        provideProjectClientProvider, 
        provideAssetStoreClientProvider, 
        editorSessionProvider, 
        editorTrackerProvider, 
        getAssetRepoProvider);

    // The download button receives the shared session and the parent's tracker directly, not the
    // editor tracker.
    this.effectDownloadButtonMediatorMembersInjector = EffectDownloadButtonMediator_MembersInjector.create(
        MembersInjectors.noOp(), 
        editorSessionProvider, 
        getTrackerProvider);

    this.audioMixChooserMediator2MembersInjector = AudioMixChooserMediator2_MembersInjector.create(
        MembersInjectors.noOp(), 
        editorSessionProvider, 
        provideAssetStoreClientProvider);

    // Takes only the asset store client and no supertype injector argument.
    this.captionChooserMediatorMembersInjector = CaptionChooserMediator_MembersInjector.create(provideAssetStoreClientProvider);

    this.dIYOverlayChooserMediator2MembersInjector = DIYOverlayChooserMediator2_MembersInjector.create(provideAssetStoreClientProvider);

    this.mVChooserMediator2MembersInjector = MVChooserMediator2_MembersInjector.create(
        MembersInjectors.noOp(), 
        editorSessionProvider, 
        provideAssetStoreClientProvider);

    // Read only by getCreateInfo, so each call goes back to the parent.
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

    // One download manager per component, built from the asset repository and reached only through
    // getDownloader.
    this.provideDownloadManagerProvider = ScopedProvider.create(EditorModule_ProvideDownloadManagerFactory.create(builder.editorModule, getAssetRepoProvider));
  }

  /**
   * Fills the fragment's members from the providers above; scoped dependencies are created on
   * first use here and reused by later injections.
   */
  @Override
  public void inject(PhotoEditFragment fragment) {  
    photoEditFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(VideoEditFragment2 fragment) {  
    videoEditFragment2MembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(EffectDownloadButtonMediator download) {  
    effectDownloadButtonMediatorMembersInjector.injectMembers(download);
  }

  @Override
  public void inject(AudioMixChooserMediator2 mediator) {  
    audioMixChooserMediator2MembersInjector.injectMembers(mediator);
  }

  @Override
  public void inject(CaptionChooserMediator mediator) {  
    captionChooserMediatorMembersInjector.injectMembers(mediator);
  }

  @Override
  public void inject(DIYOverlayChooserMediator2 mediator) {  
    dIYOverlayChooserMediator2MembersInjector.injectMembers(mediator);
  }

  @Override
  public void inject(MVChooserMediator2 mediator) {  
    mVChooserMediator2MembersInjector.injectMembers(mediator);
  }

  /**
   * The first call builds the session along with any scoped dependencies not yet created; later
   * calls return the cached instance.
   */
  @Override
  public EditorSession getEditorSession() {  
    return editorSessionProvider.get();
  }

  @Override
  public VideoSessionCreateInfo getCreateInfo() {  
    // Not scoped, so each call asks the parent and throws NullPointerException if it returns null.
    return getCreateInfoProvider.get();
  }

  @Override
  public DownloadManager getDownloader() {  
    // Returns the cached download manager, creating it on the first call.
    return provideDownloadManagerProvider.get();
  }

  /**
   * Collects the parent component and modules before build; each setter rejects null at once and
   * may be called again to replace an earlier value.
   */
  public static final class Builder {
    private VideoActivityComponent videoActivityComponent;

    private EditorModule editorModule;

    private RenderProjectClientModule renderProjectClientModule;

    private ProjectClientModule projectClientModule;

    private ProjectPlayerModule projectPlayerModule;

    private Builder() {  
    }

    /**
     * The editor module and parent component are required, and the other three modules default to
     * new instances; because the parent check runs after the defaults are filled, a failure there
     * still leaves those defaults set on this builder.
     */
    public EditorComponent build() {  
      if (editorModule == null) {
        throw new IllegalStateException("editorModule must be set");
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
      return new DaggerEditorComponent(this);
    }

    /**
     * Returns the builder so the setters can be chained before build.
     */
    public Builder editorModule(EditorModule editorModule) {  
      if (editorModule == null) {
        throw new NullPointerException("editorModule");
      }
      this.editorModule = editorModule;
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
