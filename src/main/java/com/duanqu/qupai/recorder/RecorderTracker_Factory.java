/*
 * Dagger factory that builds a RecorderTracker from six providers and then applies member
 * injection. get() asks each provider for a value and creates a new tracker on every call.
 * create() is a static entry point that wraps the same constructor.
 */
package com.duanqu.qupai.recorder;

import android.content.SharedPreferences;

import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.widget.overlay.OverlayManager;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecorderTracker_Factory implements Factory<RecorderTracker> {
  private final MembersInjector<RecorderTracker> membersInjector;
  private final Provider<VideoRecordFragment> fragmentProvider;
  private final Provider<ClipManager> cmProvider;
  private final Provider<OverlayManager> omProvider;
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<Tracker> trackerProvider;
  private final Provider<UISettings> ui_settingsProvider;

  public RecorderTracker_Factory(
      MembersInjector<RecorderTracker> membersInjector,
      Provider<VideoRecordFragment> fragmentProvider,
      Provider<ClipManager> cmProvider,
      Provider<OverlayManager> omProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<Tracker> trackerProvider,
      Provider<UISettings> ui_settingsProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, in get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert fragmentProvider != null;
    this.fragmentProvider = fragmentProvider;
    assert cmProvider != null;
    this.cmProvider = cmProvider;
    assert omProvider != null;
    this.omProvider = omProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert ui_settingsProvider != null;
    this.ui_settingsProvider = ui_settingsProvider;
  }

  @Override
  public RecorderTracker get() {
    // Each provider is queried in constructor-argument order; whether a value is shared between
    // calls depends on the provider.
    RecorderTracker instance = new RecorderTracker(fragmentProvider.get(), cmProvider.get(), omProvider.get(), prefsProvider.get(), trackerProvider.get(), ui_settingsProvider.get());
    // Member injection runs after construction, so the constructor cannot rely on injected fields.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<RecorderTracker> create(
      MembersInjector<RecorderTracker> membersInjector,
      Provider<VideoRecordFragment> fragmentProvider,
      Provider<ClipManager> cmProvider,
      Provider<OverlayManager> omProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<Tracker> trackerProvider,
      Provider<UISettings> ui_settingsProvider) {  
    return new RecorderTracker_Factory(membersInjector, fragmentProvider, cmProvider, omProvider, prefsProvider, trackerProvider, ui_settingsProvider);
  }
}
