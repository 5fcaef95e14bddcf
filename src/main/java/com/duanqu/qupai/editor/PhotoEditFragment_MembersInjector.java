/*
 * Dagger members injector that fills PhotoEditFragment's six injected fields from providers, after
 * first running the Fragment supertype injector. The editor component uses it when onCreate calls
 * inject.
 */
package com.duanqu.qupai.editor;

import android.app.Fragment;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.media.android.ProjectPlayerControl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotoEditFragment_MembersInjector implements MembersInjector<PhotoEditFragment> {
  /**
   * Each provider is asked once per injectMembers call; whether it hands back a shared or a new
   * object depends on how that provider was bound.
   */
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<ProjectClient> _ClientProvider;
  private final Provider<AssetRepositoryClient> _RepoClientProvider;
  private final Provider<EditorSession> _EditProvider;
  private final Provider<ProjectPlayerControl> _PlayerProvider;
  private final Provider<EditorTracker> _TrackerProvider;
  private final Provider<AssetRepository> _DataProvider;

  public PhotoEditFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<ProjectClient> _ClientProvider,
      Provider<AssetRepositoryClient> _RepoClientProvider,
      Provider<EditorSession> _EditProvider,
      Provider<ProjectPlayerControl> _PlayerProvider,
      Provider<EditorTracker> _TrackerProvider,
      Provider<AssetRepository> _DataProvider) {  
    // These null checks use assert, which the JVM skips unless assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert _ClientProvider != null;
    this._ClientProvider = _ClientProvider;  
    assert _RepoClientProvider != null;
    this._RepoClientProvider = _RepoClientProvider;  
    assert _EditProvider != null;
    this._EditProvider = _EditProvider;  
    assert _PlayerProvider != null;
    this._PlayerProvider = _PlayerProvider;  
    assert _TrackerProvider != null;
    this._TrackerProvider = _TrackerProvider;  
    assert _DataProvider != null;
    this._DataProvider = _DataProvider;  
  }

  @Override
  public void injectMembers(PhotoEditFragment instance) {  
    // A null instance raises NullPointerException before any provider is asked.
    if (instance == null) {  
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // Supertype injection runs first, then the fields in this order: client, repository client,
    // session, player, tracker, data provider.
    supertypeInjector.injectMembers(instance);
    instance._Client = _ClientProvider.get();
    instance._RepoClient = _RepoClientProvider.get();
    instance._Edit = _EditProvider.get();
    instance._Player = _PlayerProvider.get();
    instance._Tracker = _TrackerProvider.get();
    instance._DataProvider = _DataProvider.get();
  }

  /**
   * Static factory that passes its arguments straight to the constructor.
   */
  public static MembersInjector<PhotoEditFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<ProjectClient> _ClientProvider,
      Provider<AssetRepositoryClient> _RepoClientProvider,
      Provider<EditorSession> _EditProvider,
      Provider<ProjectPlayerControl> _PlayerProvider,
      Provider<EditorTracker> _TrackerProvider,
      Provider<AssetRepository> _DataProvider) {  
    return new PhotoEditFragment_MembersInjector(
        supertypeInjector, _ClientProvider, _RepoClientProvider, _EditProvider, _PlayerProvider, _TrackerProvider, _DataProvider);
  }
}
