/*
 * Dagger members injector for the activity. It keeps one provider per injected field, and
 * injectMembers first runs the Activity supertype injector, then assigns the tracker, workspace
 * client, project connection, session client and UI settings from provider calls. These fields are
 * package-private in the activity, so they can be assigned directly here.
 */
package com.duanqu.qupai;

import android.app.Activity;

import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.WorkspaceClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotoActivity_MembersInjector implements MembersInjector<PhotoActivity> {
  private final MembersInjector<Activity> supertypeInjector;
  private final Provider<VideoActivityTracker> _TrackerProvider;
  private final Provider<WorkspaceClient> _PMClientProvider;
  private final Provider<ProjectConnection> _ClipManagerProvider;
  private final Provider<VideoSessionClient> _SessionClientProvider;
  private final Provider<UISettings> _UISettingsProvider;

  public PhotoActivity_MembersInjector(MembersInjector<Activity> supertypeInjector,
      Provider<VideoActivityTracker> _TrackerProvider,
      Provider<WorkspaceClient> _PMClientProvider,
      Provider<ProjectConnection> _ClipManagerProvider,
      Provider<VideoSessionClient> _SessionClientProvider,
      Provider<UISettings> _UISettingsProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null provider would
    // surface at injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert _TrackerProvider != null;
    this._TrackerProvider = _TrackerProvider;
    assert _PMClientProvider != null;
    this._PMClientProvider = _PMClientProvider;
    assert _ClipManagerProvider != null;
    this._ClipManagerProvider = _ClipManagerProvider;
    assert _SessionClientProvider != null;
    this._SessionClientProvider = _SessionClientProvider;
    assert _UISettingsProvider != null;
    this._UISettingsProvider = _UISettingsProvider;
  }

  @Override
  public void injectMembers(PhotoActivity instance) {
    // A null instance fails before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance._Tracker = _TrackerProvider.get();
    instance._PMClient = _PMClientProvider.get();
    instance._ClipManager = _ClipManagerProvider.get();
    instance._SessionClient = _SessionClientProvider.get();
    instance._UISettings = _UISettingsProvider.get();
  }

  /**
   * Static factory that builds the injector with the same arguments as the constructor.
   */
  public static MembersInjector<PhotoActivity> create(
      MembersInjector<Activity> supertypeInjector,
      Provider<VideoActivityTracker> _TrackerProvider,
      Provider<WorkspaceClient> _PMClientProvider,
      Provider<ProjectConnection> _ClipManagerProvider,
      Provider<VideoSessionClient> _SessionClientProvider,
      Provider<UISettings> _UISettingsProvider) {  
    return new PhotoActivity_MembersInjector(supertypeInjector, _TrackerProvider, _PMClientProvider, _ClipManagerProvider, _SessionClientProvider, _UISettingsProvider);
  }
}
