/*
 * Dagger members injector for EffectDownloadButtonMediator: it first runs the
 * RecyclerView.ViewHolder supertype injector for inherited members, then sets _Edit and _Tracker
 * by calling get on their providers for every instance. create is the factory used to obtain it,
 * and a null instance is rejected with NullPointerException.
 */
package com.duanqu.qupai.editor;

import android.support.v7.widget.RecyclerView;

import com.duanqu.qupai.tracking.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EffectDownloadButtonMediator_MembersInjector implements MembersInjector<EffectDownloadButtonMediator> {
  private final MembersInjector<RecyclerView.ViewHolder> supertypeInjector;
  private final Provider<EditorSession> _EditProvider;
  private final Provider<Tracker> _TrackerProvider;

  public EffectDownloadButtonMediator_MembersInjector(
      MembersInjector<RecyclerView.ViewHolder> supertypeInjector,
      Provider<EditorSession> _EditProvider,
      Provider<Tracker> _TrackerProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider fails later,
    // during injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert _EditProvider != null;
    this._EditProvider = _EditProvider;
    assert _TrackerProvider != null;
    this._TrackerProvider = _TrackerProvider;
  }

  @Override
  public void injectMembers(EffectDownloadButtonMediator instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance._Edit = _EditProvider.get();
    instance._Tracker = _TrackerProvider.get();
  }

  public static MembersInjector<EffectDownloadButtonMediator> create(
      MembersInjector<RecyclerView.ViewHolder> supertypeInjector,
      Provider<EditorSession> _EditProvider,
      Provider<Tracker> _TrackerProvider) {
    return new EffectDownloadButtonMediator_MembersInjector(supertypeInjector, _EditProvider, _TrackerProvider);
  }
}
