/*
 * Builds PhotoRecordTracker instances for Dagger. The constructor stores one provider for each
 * tracker constructor argument, plus a members injector. Each get() call asks every provider for a
 * value, constructs the tracker, and runs member injection on it before returning it. The static
 * create method only forwards its arguments to the constructor.
 */
package com.duanqu.qupai.photo;

import android.content.SharedPreferences;

import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.widget.overlay.OverlayManager;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoRecordTracker_Factory implements Factory<PhotoRecordTracker> {
  private final MembersInjector<PhotoRecordTracker> membersInjector;
  private final Provider<PhotoFragment> fragmentProvider;
  private final Provider<ClipManager> cmProvider;
  private final Provider<OverlayManager> omProvider;
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<Tracker> trackerProvider;
  private final Provider<UISettings> ui_settingsProvider;

  public PhotoRecordTracker_Factory(
      MembersInjector<PhotoRecordTracker> membersInjector,
      Provider<PhotoFragment> fragmentProvider,
      Provider<ClipManager> cmProvider,
      Provider<OverlayManager> omProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<Tracker> trackerProvider,
      Provider<UISettings> ui_settingsProvider) {
    // These asserts check only when the JVM runs with assertions enabled; otherwise a null
    // provider is stored and fails later, when get() calls it.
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
  public PhotoRecordTracker get() {
    // Provider order must match the PhotoRecordTracker constructor parameters: fragment, clip
    // manager, overlay manager, preferences, tracker, UI settings.
    PhotoRecordTracker instance =
        new PhotoRecordTracker(
            fragmentProvider.get(),
            cmProvider.get(),
            omProvider.get(),
            prefsProvider.get(),
            trackerProvider.get(),
            ui_settingsProvider.get());
    // Member injection runs after the constructor returns, so injected fields and methods are not
    // yet set while the constructor body executes.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<PhotoRecordTracker> create(
      MembersInjector<PhotoRecordTracker> membersInjector,
      Provider<PhotoFragment> fragmentProvider,
      Provider<ClipManager> cmProvider,
      Provider<OverlayManager> omProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<Tracker> trackerProvider,
      Provider<UISettings> ui_settingsProvider) {
    return new PhotoRecordTracker_Factory(
        membersInjector,
        fragmentProvider,
        cmProvider,
        omProvider,
        prefsProvider,
        trackerProvider,
        ui_settingsProvider);
  }
}
