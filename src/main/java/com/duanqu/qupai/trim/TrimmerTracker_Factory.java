package com.duanqu.qupai.trim;

import android.content.SharedPreferences;

import com.duanqu.qupai.widget.overlay.OverlayManager;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new TrimmerTracker from fresh provider lookups on every get().
 */
public final class TrimmerTracker_Factory implements Factory<TrimmerTracker> {
  private final MembersInjector<TrimmerTracker> membersInjector;
  private final Provider<VideoTrimActivity> activityProvider;
  private final Provider<OverlayManager> omProvider;
  private final Provider<SharedPreferences> prefsProvider;

  public TrimmerTracker_Factory(MembersInjector<TrimmerTracker> membersInjector, Provider<VideoTrimActivity> activityProvider, Provider<OverlayManager> omProvider, Provider<SharedPreferences> prefsProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert omProvider != null;
    this.omProvider = omProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public TrimmerTracker get() {
    TrimmerTracker instance = new TrimmerTracker(activityProvider.get(), omProvider.get(), prefsProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<TrimmerTracker> create(MembersInjector<TrimmerTracker> membersInjector, Provider<VideoTrimActivity> activityProvider, Provider<OverlayManager> omProvider, Provider<SharedPreferences> prefsProvider) {
    return new TrimmerTracker_Factory(membersInjector, activityProvider, omProvider, prefsProvider);
  }
}
