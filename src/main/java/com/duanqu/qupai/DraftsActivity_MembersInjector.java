/*
 * Fills the @Inject fields of DraftsActivity. After a null check it runs the Activity supertype
 * injector first, then sets the tracker, UI settings and project connection, each from its own
 * provider. It writes the fields directly, which is why those fields in DraftsActivity are
 * package-private and not private. The constructor asserts that every provider is non-null.
 */
package com.duanqu.qupai;

import android.app.Activity;

import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.tracking.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DraftsActivity_MembersInjector implements MembersInjector<DraftsActivity> {
  private final MembersInjector<Activity> supertypeInjector;
  private final Provider<Tracker> _TrackerProvider;
  private final Provider<UISettings> _UISettingsProvider;
  private final Provider<ProjectConnection> _ClipManagerProvider;

  public DraftsActivity_MembersInjector(MembersInjector<Activity> supertypeInjector,
      Provider<Tracker> _TrackerProvider, Provider<UISettings> _UISettingsProvider,
      Provider<ProjectConnection> _ClipManagerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert _TrackerProvider != null;
    this._TrackerProvider = _TrackerProvider;
    assert _UISettingsProvider != null;
    this._UISettingsProvider = _UISettingsProvider;
    assert _ClipManagerProvider != null;
    this._ClipManagerProvider = _ClipManagerProvider;
  }

  @Override
  public void injectMembers(DraftsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype injection runs first, so fields declared in superclasses are filled before this
    // class's own.
    supertypeInjector.injectMembers(instance);
    instance._Tracker = _TrackerProvider.get();
    instance._UISettings = _UISettingsProvider.get();
    instance._ClipManager = _ClipManagerProvider.get();
  }

  public static MembersInjector<DraftsActivity> create(MembersInjector<Activity> supertypeInjector,
      Provider<Tracker> _TrackerProvider, Provider<UISettings> _UISettingsProvider,
      Provider<ProjectConnection> _ClipManagerProvider) {
    return new DraftsActivity_MembersInjector(supertypeInjector, _TrackerProvider, _UISettingsProvider, _ClipManagerProvider
    );
  }
}
