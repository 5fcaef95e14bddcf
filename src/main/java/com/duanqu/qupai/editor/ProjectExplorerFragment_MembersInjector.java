/*
 * Fills the fragment's two injected fields from their providers. injectMembers rejects a null
 * instance, lets the Fragment supertype injector run first, and then assigns _Player and
 * _ProjectClient, each taken from one get() call. Whether get() returns a new object or a shared
 * one depends on how each provider is bound. The constructor checks its arguments with assert
 * statements, which run only when assertions are enabled. create() is a static factory that
 * forwards to the constructor.
 */
package com.duanqu.qupai.editor;

import android.app.Fragment;

import com.duanqu.qupai.media.android.ProjectPlayerControl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProjectExplorerFragment_MembersInjector implements MembersInjector<ProjectExplorerFragment> {
  private final MembersInjector<android.app.Fragment> supertypeInjector;
  private final Provider<ProjectPlayerControl> _PlayerProvider;
  private final Provider<ProjectClient> _ProjectClientProvider;

  public ProjectExplorerFragment_MembersInjector(
      MembersInjector<android.app.Fragment> supertypeInjector,
      Provider<ProjectPlayerControl> _PlayerProvider,
      Provider<ProjectClient> _ProjectClientProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert _PlayerProvider != null;
    this._PlayerProvider = _PlayerProvider;
    assert _ProjectClientProvider != null;
    this._ProjectClientProvider = _ProjectClientProvider;
  }

  @Override
  public void injectMembers(ProjectExplorerFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance._Player = _PlayerProvider.get();
    instance._ProjectClient = _ProjectClientProvider.get();
  }

  public static MembersInjector<ProjectExplorerFragment> create(
      MembersInjector<android.app.Fragment> supertypeInjector,
      Provider<ProjectPlayerControl> _PlayerProvider,
      Provider<ProjectClient> _ProjectClientProvider) {  
    return new ProjectExplorerFragment_MembersInjector(supertypeInjector, _PlayerProvider, _ProjectClientProvider);
  }
}
