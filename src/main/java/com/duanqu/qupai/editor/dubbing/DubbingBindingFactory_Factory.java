/*
 * A Dagger Factory that builds a DubbingBindingFactory from three providers. It passes the
 * providers themselves, so their values are resolved only when a binding is created.
 */
package com.duanqu.qupai.editor.dubbing;

import android.app.Activity;

import com.duanqu.qupai.tracking.Tracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DubbingBindingFactory_Factory implements Factory<DubbingBindingFactory> {
  private final Provider<DubbingSession> sessionProvider;
  private final Provider<Activity> activityProvider;
  private final Provider<Tracker> trackerProvider;

  public DubbingBindingFactory_Factory(Provider<DubbingSession> sessionProvider,
      Provider<Activity> activityProvider, Provider<Tracker> trackerProvider) {  
    // These null checks run only when JVM assertions are enabled.
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public DubbingBindingFactory get() {  
    return new DubbingBindingFactory(sessionProvider, activityProvider, trackerProvider);
  }

  /**
   * Static entry point equivalent to the constructor.
   */
  public static Factory<DubbingBindingFactory> create(Provider<DubbingSession> sessionProvider,
      Provider<Activity> activityProvider, Provider<Tracker> trackerProvider) {  
    return new DubbingBindingFactory_Factory(sessionProvider, activityProvider, trackerProvider);
  }
}
