/*
 * Fills a DubbingFragment's injected fields. The fragment's superclass members are injected first
 * through the supertype injector, and then _Player and _Session are each set from their own
 * provider.
 */
package com.duanqu.qupai.editor.dubbing;

import android.app.Fragment;

import com.duanqu.qupai.media.android.ProjectPlayerControl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DubbingFragment_MembersInjector implements MembersInjector<DubbingFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<ProjectPlayerControl> _PlayerProvider;
  private final Provider<DubbingSession> _SessionProvider;

  public DubbingFragment_MembersInjector(MembersInjector<Fragment> supertypeInjector,
      Provider<ProjectPlayerControl> _PlayerProvider,
      Provider<DubbingSession> _SessionProvider) {
    // These null checks run only when the JVM has assertions enabled. Without them, a null
    // provider is caught only later, when injectMembers uses it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert _PlayerProvider != null;
    this._PlayerProvider = _PlayerProvider;
    assert _SessionProvider != null;
    this._SessionProvider = _SessionProvider;
  }

  @Override
  public void injectMembers(DubbingFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members go in before the fragment's own, so Fragment-level injection is finished
    // before _Player and _Session are set. Each call asks the providers again, so whether
    // instances are shared depends on those providers.
    supertypeInjector.injectMembers(instance);
    instance._Player = _PlayerProvider.get();
    instance._Session = _SessionProvider.get();
  }

  public static MembersInjector<DubbingFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<ProjectPlayerControl> _PlayerProvider,
      Provider<DubbingSession> _SessionProvider) {
    return new DubbingFragment_MembersInjector(supertypeInjector, _PlayerProvider, _SessionProvider);
  }
}
