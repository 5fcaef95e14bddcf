package com.duanqu.qupai.trim;

import android.app.Activity;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.widget.overlay.OverlayManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the package-private fields of VideoTrimActivity.
 */
public final class VideoTrimActivity_MembersInjector implements MembersInjector<VideoTrimActivity> {
  private final MembersInjector<Activity> supertypeInjector;
  private final Provider<TrimmerTracker> _TrackerProvider;
  private final Provider<OverlayManager> _OverlayManagerProvider;
  private final Provider<ProjectOptions> _ProjectOptionsProvider;

  public VideoTrimActivity_MembersInjector(MembersInjector<Activity> supertypeInjector, Provider<TrimmerTracker> _TrackerProvider, Provider<OverlayManager> _OverlayManagerProvider, Provider<ProjectOptions> _ProjectOptionsProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert _TrackerProvider != null;
    this._TrackerProvider = _TrackerProvider;
    assert _OverlayManagerProvider != null;
    this._OverlayManagerProvider = _OverlayManagerProvider;
    assert _ProjectOptionsProvider != null;
    this._ProjectOptionsProvider = _ProjectOptionsProvider;
  }

  @Override
  public void injectMembers(VideoTrimActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance._Tracker = _TrackerProvider.get();
    instance._OverlayManager = _OverlayManagerProvider.get();
    instance._ProjectOptions = _ProjectOptionsProvider.get();
  }

  public static MembersInjector<VideoTrimActivity> create(MembersInjector<Activity> supertypeInjector, Provider<TrimmerTracker> _TrackerProvider, Provider<OverlayManager> _OverlayManagerProvider, Provider<ProjectOptions> _ProjectOptionsProvider) {
    return new VideoTrimActivity_MembersInjector(supertypeInjector, _TrackerProvider, _OverlayManagerProvider, _ProjectOptionsProvider);
  }
}
