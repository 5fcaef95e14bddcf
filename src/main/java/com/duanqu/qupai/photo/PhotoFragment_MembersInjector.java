/*
 * Dagger-style members injector for PhotoFragment. It holds one provider per injected field plus
 * the supertype injector. injectMembers first runs Fragment injection, then assigns clipManager,
 * _OverlayManager and _Tracker from their providers, calling each provider once per injection.
 */
package com.duanqu.qupai.photo;

import android.app.Fragment;

import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.widget.overlay.OverlayManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotoFragment_MembersInjector implements MembersInjector<PhotoFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<ClipManager> clipManagerProvider;
  private final Provider<OverlayManager> _OverlayManagerProvider;
  private final Provider<PhotoRecordTracker> _TrackerProvider;

  public PhotoFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<ClipManager> clipManagerProvider,
      Provider<OverlayManager> _OverlayManagerProvider,
      Provider<PhotoRecordTracker> _TrackerProvider) {
    // These null checks run only when Java assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert clipManagerProvider != null;
    this.clipManagerProvider = clipManagerProvider;
    assert _OverlayManagerProvider != null;
    this._OverlayManagerProvider = _OverlayManagerProvider;
    assert _TrackerProvider != null;
    this._TrackerProvider = _TrackerProvider;
  }

  @Override
  public void injectMembers(PhotoFragment instance) {
    // A null fragment fails here, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype injection runs first, so the fragment's own fields are set afterwards.
    supertypeInjector.injectMembers(instance);
    instance.clipManager = clipManagerProvider.get();
    instance._OverlayManager = _OverlayManagerProvider.get();
    instance._Tracker = _TrackerProvider.get();
  }

  /**
   * Static factory that simply forwards to the constructor.
   */
  public static MembersInjector<PhotoFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<ClipManager> clipManagerProvider,
      Provider<OverlayManager> _OverlayManagerProvider,
      Provider<PhotoRecordTracker> _TrackerProvider) {
    return new PhotoFragment_MembersInjector(
        supertypeInjector, clipManagerProvider, _OverlayManagerProvider, _TrackerProvider);
  }
}
