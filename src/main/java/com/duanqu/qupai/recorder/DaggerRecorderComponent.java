/*
 * Dagger component that wires together the recorder screen's objects. The Builder requires both a
 * RecorderModule and the parent VideoActivityComponent. initialize builds the provider graph once,
 * and inject fills the fields of a VideoRecordFragment from it. Providers wrapped in
 * ScopedProvider hand out one cached instance per component; the anonymous Factory adapters call
 * the parent component on every get.
 */
package com.duanqu.qupai.recorder;

import android.content.SharedPreferences;

import com.duanqu.qupai.VideoActivityComponent;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.media.Recorder9;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.widget.overlay.OverlayManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerRecorderComponent extends RecorderComponent {
  private Provider<RecorderPrefs> provideRecorderPrefsProvider;
  private Provider<RecorderSessionClient> provideSessionClientProvider;
  private Provider<UISettings> getUISettingsProvider;
  private Provider<ProjectOptions> getProjectOptionsProvider;
  private Provider<Recorder9> provideRecorderProvider;
  private Provider<ProjectConnection> getProjectConnectionProvider;
  private Provider<ClipManager> provideClipManagerProvider;
  private Provider<SharedPreferences> getSharedPreferencesProvider;
  private Provider<RecorderSession> provideSessionProvider;
  private Provider<OverlayManager> provideOverlayManagerProvider;
  private Provider<VideoRecordFragment> provideFragmentProvider;
  private Provider<Tracker> getTrackerProvider;
  private Provider<RecorderTracker> recorderTrackerProvider;
  private Provider<SelfTimerModel> provideSelfTimerProvider;
  private MembersInjector<VideoRecordFragment> videoRecordFragmentMembersInjector;

  private DaggerRecorderComponent(Builder builder) {
    // Only build creates a component, and it has already checked both dependencies.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider is assigned before it is passed to another; reordering these steps would pass
   * null dependencies.
   */
  private void initialize(final Builder builder) {
    // Not wrapped in ScopedProvider, so this level does no caching.
    this.provideSessionClientProvider =
        RecorderModule_ProvideSessionClientFactory.create(builder.recorderModule);
    // Adapts the parent component's getter; a null result becomes a NullPointerException when get
    // is called, not when the component is built.
    this.getUISettingsProvider = new Factory<UISettings>() {
      private final VideoActivityComponent videoActivityComponent =
          builder.videoActivityComponent;

      @Override
      public UISettings get() {
        UISettings provided = videoActivityComponent.getUISettings();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.getProjectOptionsProvider = new Factory<ProjectOptions>() {
      private final VideoActivityComponent videoActivityComponent =
          builder.videoActivityComponent;

      @Override
      public ProjectOptions get() {
        ProjectOptions provided = videoActivityComponent.getProjectOptions();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Scoped, so the whole component shares one Recorder9.
    this.provideRecorderProvider = ScopedProvider.create(
        RecorderModule_ProvideRecorderFactory.create(builder.recorderModule));
    this.getProjectConnectionProvider = new Factory<ProjectConnection>() {
      private final VideoActivityComponent videoActivityComponent =
          builder.videoActivityComponent;

      @Override
      public ProjectConnection get() {
        ProjectConnection provided = videoActivityComponent.getProjectConnection();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The clip manager needs the project options and the project connection from the parent
    // component.
    this.provideClipManagerProvider = ScopedProvider.create(
        RecorderModule_ProvideClipManagerFactory.create(
            builder.recorderModule,
            getProjectOptionsProvider,
            getProjectConnectionProvider));
    this.getSharedPreferencesProvider = new Factory<SharedPreferences>() {
      private final VideoActivityComponent videoActivityComponent =
          builder.videoActivityComponent;

      @Override
      public SharedPreferences get() {
        SharedPreferences provided = videoActivityComponent.getSharedPreferences();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The session is built from the session client, UI settings, project options, recorder, clip
    // manager and shared preferences, and is cached once per component.
    this.provideSessionProvider = ScopedProvider.create(
        RecorderModule_ProvideSessionFactory.create(
            builder.recorderModule,
            provideSessionClientProvider,
            getUISettingsProvider,
            getProjectOptionsProvider,
            provideRecorderProvider,
            provideClipManagerProvider,
            getSharedPreferencesProvider));
    this.provideOverlayManagerProvider = ScopedProvider.create(RecorderModule_ProvideOverlayManagerFactory.create(
        builder.recorderModule));
    // Unscoped, so every get goes back to the module.
    this.provideFragmentProvider = RecorderModule_ProvideFragmentFactory.create(builder.recorderModule);
    this.getTrackerProvider = new Factory<Tracker>() {
      private final VideoActivityComponent videoActivityComponent =
          builder.videoActivityComponent;

      @Override
      public Tracker get() {
        Tracker provided = videoActivityComponent.getTracker();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The no-op members injector means the tracker has only its constructor dependencies.
    this.recorderTrackerProvider = ScopedProvider.create(
        RecorderTracker_Factory.create(
            MembersInjectors.<RecorderTracker>noOp(),
            provideFragmentProvider,
            provideClipManagerProvider,
            provideOverlayManagerProvider,
            getSharedPreferencesProvider,
            getTrackerProvider,
            getUISettingsProvider));
    // The preferences wrapper is created here because only the self-timer provider below uses it.
    this.provideRecorderPrefsProvider = ScopedProvider.create(
        RecorderModule_ProvideRecorderPrefsFactory.create(
            builder.recorderModule,
            getSharedPreferencesProvider));
    // The self-timer model depends on the session and the recorder preferences, so it must come
    // after both.
    this.provideSelfTimerProvider = ScopedProvider.create(
        RecorderModule_ProvideSelfTimerFactory.create(
            builder.recorderModule,
            provideSessionProvider,
            provideRecorderPrefsProvider));
    // Provides the fragment's session, overlay manager, clip manager, tracker and self-timer; the
    // no-op injector covers its supertype.
    this.videoRecordFragmentMembersInjector =
        VideoRecordFragment_MembersInjector.create(
            MembersInjectors.noOp(),
            provideSessionProvider,
            provideOverlayManagerProvider,
            provideClipManagerProvider,
            recorderTrackerProvider,
            provideSelfTimerProvider);
  }

  @Override
  public void inject(VideoRecordFragment fragment) {
    videoRecordFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public UISettings getUISettings() {
    // Goes through the adapter, so each call asks the parent component again and rejects null.
    return getUISettingsProvider.get();
  }

  public static final class Builder {
    private RecorderModule recorderModule;
    private VideoActivityComponent videoActivityComponent;
    
    private Builder() {
    }
    
    /**
     * Both dependencies are checked here, so a missing one fails at build time with
     * IllegalStateException.
     */
    public RecorderComponent build() {
      if (recorderModule == null) {
        throw new IllegalStateException("recorderModule must be set");
      }
      if (videoActivityComponent == null) {
        throw new IllegalStateException("videoActivityComponent must be set");
      }
      return new DaggerRecorderComponent(this);
    }
    
    /**
     * Rejects null immediately, so build's checks only catch setters that were never called.
     */
    public Builder recorderModule(RecorderModule recorderModule) {
      if (recorderModule == null) {
        throw new NullPointerException("recorderModule");
      }
      this.recorderModule = recorderModule;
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
