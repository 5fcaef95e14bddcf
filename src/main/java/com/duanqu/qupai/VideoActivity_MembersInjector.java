/*
 * Fills VideoActivity's package-visible fields from providers: injectMembers first runs the
 * Activity supertype injector, then sets the tracker, workspace client, project connection,
 * session client and UI settings in that order, calling each provider once per injection. A null
 * instance is refused with a NullPointerException, and the constructor's asserts run only with
 * Java assertions enabled.
 */
package com.duanqu.qupai;

import android.app.Activity;

import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.WorkspaceClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoActivity_MembersInjector implements MembersInjector<VideoActivity> {
  /**
   * Injects members declared on the Activity supertype.
   */
  private final MembersInjector<Activity> supertypeInjector;
  private final Provider<VideoActivityTracker> _TrackerProvider;
  private final Provider<WorkspaceClient> _PMClientProvider;
  private final Provider<ProjectConnection> _ClipManagerProvider;
  private final Provider<VideoSessionClient> _SessionClientProvider;
  private final Provider<UISettings> _UISettingsProvider;

  public VideoActivity_MembersInjector(
      MembersInjector<Activity> supertypeInjector,
      Provider<VideoActivityTracker> _TrackerProvider,
      Provider<WorkspaceClient> _PMClientProvider,
      Provider<ProjectConnection> _ClipManagerProvider,
      Provider<VideoSessionClient> _SessionClientProvider,
      Provider<UISettings> _UISettingsProvider) {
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
  public void injectMembers(VideoActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype first, so Activity-level members are set before the subclass fields.
    supertypeInjector.injectMembers(instance);
    instance._Tracker = _TrackerProvider.get();
    instance._PMClient = _PMClientProvider.get();
    instance._ClipManager = _ClipManagerProvider.get();
    // This overwrites the _SessionClient that onCreate took from the request before calling
    // inject, so the field ends up holding the provider's value.
    instance._SessionClient = _SessionClientProvider.get();
    instance._UISettings = _UISettingsProvider.get();
  }

  /**
   * Static shortcut for the constructor with the same six arguments.
   */
  public static MembersInjector<VideoActivity> create(
      MembersInjector<Activity> supertypeInjector,
      Provider<VideoActivityTracker> _TrackerProvider,
      Provider<WorkspaceClient> _PMClientProvider,
      Provider<ProjectConnection> _ClipManagerProvider,
      Provider<VideoSessionClient> _SessionClientProvider,
      Provider<UISettings> _UISettingsProvider) {  
      return new VideoActivity_MembersInjector(supertypeInjector, _TrackerProvider, _PMClientProvider, _ClipManagerProvider, _SessionClientProvider, _UISettingsProvider);
  }
}
