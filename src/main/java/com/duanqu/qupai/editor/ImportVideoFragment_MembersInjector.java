/*
 * Dagger members injector for ImportVideoFragment: it first lets the Fragment injector fill
 * inherited members, then sets _Tracker from its provider.
 */
package com.duanqu.qupai.editor;

import android.app.Fragment;

import com.duanqu.qupai.tracking.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImportVideoFragment_MembersInjector implements MembersInjector<ImportVideoFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<Tracker> _TrackerProvider;

  public ImportVideoFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<Tracker> _TrackerProvider) {
    // These asserts run only when Java assertions are enabled, so null arguments are otherwise
    // accepted here.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert _TrackerProvider != null;
    this._TrackerProvider = _TrackerProvider;
  }

  @Override
  public void injectMembers(ImportVideoFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // A value is fetched from the provider on every injection, so which tracker instance is shared
    // depends on the provider's scope.
    instance._Tracker = _TrackerProvider.get();
  }

  public static MembersInjector<ImportVideoFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<Tracker> _TrackerProvider) {
    return new ImportVideoFragment_MembersInjector(
        supertypeInjector, _TrackerProvider);
  }
}
