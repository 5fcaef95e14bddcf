/*
 * Dagger wiring for the photo screen. build() checks that a PhotoModule and a
 * VideoActivityComponent were supplied, and initialize then creates the providers in dependency
 * order, each referring only to providers made before it. Values from the parent component are
 * read through small factories. The clip manager, overlay manager, record tracker and recorder
 * prefs are wrapped in ScopedProvider, so each is created once per component. inject and
 * getRecorderPrefs are the entry points, and both read from these providers.
 */
package com.duanqu.qupai.photo;

import android.content.SharedPreferences;

import com.duanqu.qupai.VideoActivityComponent;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.RecorderPrefs;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.widget.overlay.OverlayManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerPhotoComponent extends PhotoComponent {
  private Provider<ProjectOptions> getProjectOptionsProvider;
  private Provider<ProjectConnection> getProjectConnectionProvider;
  private Provider<ClipManager> provideClipManagerProvider;
  private Provider<OverlayManager> provideOverlayManagerProvider;
  private Provider<PhotoFragment> provideFragmentProvider;
  private Provider<SharedPreferences> getSharedPreferencesProvider;
  private Provider<Tracker> getTrackerProvider;
  private Provider<UISettings> getUISettingsProvider;
  private Provider<PhotoRecordTracker> photoRecordTrackerProvider;
  private MembersInjector<PhotoFragment> photoFragmentMembersInjector;
  private Provider<RecorderPrefs> provideRecorderPrefsProvider;

  private DaggerPhotoComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Each of these adapters asks the parent component on every get call and throws
    // NullPointerException if it returns null, since the parent method is not marked nullable.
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

    // ScopedProvider creates the clip manager on the first get and returns that same instance
    // afterwards, so the fragment and the record tracker share it.
    this.provideClipManagerProvider = ScopedProvider.create(PhotoModule_ProvideClipManagerFactory.create(builder.photoModule, getProjectOptionsProvider, getProjectConnectionProvider));

    this.provideOverlayManagerProvider = ScopedProvider.create(PhotoModule_ProvideOverlayManagerFactory.create(builder.photoModule));

    // Not scoped: each get asks the module again for the fragment.
    this.provideFragmentProvider = PhotoModule_ProvideFragmentFactory.create(builder.photoModule);

    this.getSharedPreferencesProvider = new Factory<SharedPreferences>() {
      private final VideoActivityComponent videoActivityComponent = builder.videoActivityComponent;
      @Override
      public SharedPreferences get() {
        SharedPreferences provided = videoActivityComponent.getSharedPreferences();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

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

    this.getUISettingsProvider = new Factory<UISettings>() {
      private final VideoActivityComponent videoActivityComponent = builder.videoActivityComponent;
      @Override
      public UISettings get() {
        UISettings provided = videoActivityComponent.getUISettings();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    // The tracker is built with a no-op members injector, so only its constructor arguments are
    // supplied; scoping gives every user the same instance.
    this.photoRecordTrackerProvider = ScopedProvider.create(PhotoRecordTracker_Factory.create(MembersInjectors.<PhotoRecordTracker>noOp(), provideFragmentProvider, provideClipManagerProvider, provideOverlayManagerProvider, getSharedPreferencesProvider, getTrackerProvider, getUISettingsProvider));

    // Injects the shared clip manager, overlay manager and record tracker into PhotoFragment; it
    // has to be created after the tracker provider it reads.
    this.photoFragmentMembersInjector = PhotoFragment_MembersInjector.create(MembersInjectors.noOp(), provideClipManagerProvider, provideOverlayManagerProvider, photoRecordTrackerProvider);

    // Recorder prefs are made once, from the parent's SharedPreferences, and returned by
    // getRecorderPrefs.
    this.provideRecorderPrefsProvider = ScopedProvider.create(PhotoModule_ProvideRecorderPrefsFactory.create(builder.photoModule, getSharedPreferencesProvider));
  }

  @Override
  public void inject(PhotoFragment photoFragment) {
    photoFragmentMembersInjector.injectMembers(photoFragment);
  }

  @Override
  public RecorderPrefs getRecorderPrefs() {
    return provideRecorderPrefsProvider.get();
  }

  public static final class Builder {
    private PhotoModule photoModule;
    private VideoActivityComponent videoActivityComponent;

    private Builder() {
    }

    /**
     * Both inputs are required: each setter rejects null right away, and build fails with
     * IllegalStateException if either was never set.
     */
    public PhotoComponent build() {
      if (photoModule == null) {
        throw new IllegalStateException("photoModule must be set");
      }
      if (videoActivityComponent == null) {
        throw new IllegalStateException("videoActivityComponent must be set");
      }
      return new DaggerPhotoComponent(this);
    }

    public Builder photoModule(PhotoModule photoModule) {
      if (photoModule == null) {
        throw new NullPointerException("photoModule");
      }
      this.photoModule = photoModule;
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
