/*
 * Dagger component that fills the injected fields of a VideoTrimActivity. initialize builds the
 * providers in dependency order: the activity (unscoped), then the overlay manager and shared
 * preferences (scoped), then the TrimmerTracker built from those three. ProjectOptions are read
 * from the VideoSessionClient on each request. inject() hands all of this to the generated members
 * injector.
 */
package com.duanqu.qupai.trim;

import android.content.SharedPreferences;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.widget.overlay.OverlayManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerTrimmerComponent extends TrimmerComponent {
  private Provider<VideoTrimActivity> provideActivityProvider;
  private Provider<OverlayManager> provideOverlayManagerProvider;
  private Provider<SharedPreferences> getSharedPreferencesProvider;
  private Provider<TrimmerTracker> trimmerTrackerProvider;
  private Provider<ProjectOptions> getProjectOptionsProvider;
  private MembersInjector<VideoTrimActivity> videoTrimActivityMembersInjector;

  private DaggerTrimmerComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // This provider is unscoped, so the module's activity method runs each time a dependent needs
    // the activity.
    this.provideActivityProvider = TrimmerModule_ProvideActivityFactory.create(builder.trimmerModule);
    // Scoped: the overlay manager is created once from the activity on first use, then shared by
    // the tracker and the activity.
    this.provideOverlayManagerProvider = ScopedProvider.create(TrimmerModule_ProvideOverlayManagerFactory.create(builder.trimmerModule, provideActivityProvider));
    this.getSharedPreferencesProvider = ScopedProvider.create(TrimmerModule_GetSharedPreferencesFactory.create(builder.trimmerModule));
    // Each create call captures the provider fields assigned above. Moving this line earlier would
    // pass null providers, so the order here matters.
    this.trimmerTrackerProvider = ScopedProvider.create(TrimmerTracker_Factory.create(MembersInjectors.noOp(), provideActivityProvider, provideOverlayManagerProvider, getSharedPreferencesProvider));
    // Unscoped and uncached: each get() asks the client again, and a null options object becomes a
    // NullPointerException.
    this.getProjectOptionsProvider = new Factory<ProjectOptions>(){
      // The client is copied when the component is built, so later setter calls on the same
      // Builder do not affect this component.
      private final VideoSessionClient videoSessionClient = builder.videoSessionClient;
      
      @Override
      public ProjectOptions get() {  
        ProjectOptions result = videoSessionClient.getProjectOptions();
        if (result == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return result;
      }
    };
    // noOp means no supertype fields are injected. The tracker, overlay manager and options
    // providers feed the activity's own fields.
    this.videoTrimActivityMembersInjector = VideoTrimActivity_MembersInjector.create(MembersInjectors.noOp(), trimmerTrackerProvider, provideOverlayManagerProvider, getProjectOptionsProvider);
  }

  @Override
  public void inject(VideoTrimActivity videoTrimActivity) {  
    videoTrimActivityMembersInjector.injectMembers(videoTrimActivity);
  }

  public static final class Builder {
    private TrimmerModule trimmerModule;
    private VideoSessionClient videoSessionClient;
  
    private Builder() {  
    }
  
    /**
     * Both values must be set through their setters, which reject null; otherwise build() throws
     * IllegalStateException.
     */
    public TrimmerComponent build() {  
      if (trimmerModule == null) {
        throw new IllegalStateException("trimmerModule must be set");
      }
      if (videoSessionClient == null) {
        throw new IllegalStateException("videoSessionClient must be set");
      }
      return new DaggerTrimmerComponent(this);
    }
  
    public Builder trimmerModule(TrimmerModule trimmerModule) {  
      if (trimmerModule == null) {
        throw new NullPointerException("trimmerModule");
      }
      this.trimmerModule = trimmerModule;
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
