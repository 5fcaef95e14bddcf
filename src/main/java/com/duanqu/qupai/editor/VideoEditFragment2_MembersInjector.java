/*
 * Fills a VideoEditFragment2's dependency fields for Dagger. The Fragment-level injector runs
 * first, and then each of the six providers supplies one field. The providers are stored once at
 * construction and queried on every injectMembers call, so whether a field gets a fresh or a
 * shared object depends on how each provider is scoped.
 */
package com.duanqu.qupai.editor;

import android.app.Fragment;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.media.android.ProjectPlayerControl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoEditFragment2_MembersInjector implements MembersInjector<VideoEditFragment2> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<ProjectPlayerControl> _PlayerProvider;
  private final Provider<ProjectClient> _ClientProvider;
  private final Provider<AssetRepositoryClient> _RepoClientProvider;
  private final Provider<EditorSession> _EditProvider;
  private final Provider<EditorTracker> _TrackerProvider;
  private final Provider<AssetRepository> _DataProvider;

  public VideoEditFragment2_MembersInjector(MembersInjector<Fragment> supertypeInjector,
      Provider<ProjectPlayerControl> _PlayerProvider, Provider<ProjectClient> _ClientProvider,
      Provider<AssetRepositoryClient> _RepoClientProvider, Provider<EditorSession> _EditProvider,
      Provider<EditorTracker> _TrackerProvider, Provider<AssetRepository> _DataProvider) {  
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider is
    // accepted here and fails with a NullPointerException at the first injectMembers call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert _PlayerProvider != null;
    this._PlayerProvider = _PlayerProvider;
    assert _ClientProvider != null;
    this._ClientProvider = _ClientProvider;
    assert _RepoClientProvider != null;
    this._RepoClientProvider = _RepoClientProvider;
    assert _EditProvider != null;
    this._EditProvider = _EditProvider;
    assert _TrackerProvider != null;
    this._TrackerProvider = _TrackerProvider;
    assert _DataProvider != null;
    this._DataProvider = _DataProvider;
  }

  @Override
  public void injectMembers(VideoEditFragment2 instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are filled before the subclass fields, so anything the Fragment injector
    // sets is already in place when the fields below are assigned.
    supertypeInjector.injectMembers(instance);
    instance._Player = _PlayerProvider.get();
    instance._Client = _ClientProvider.get();
    instance._RepoClient = _RepoClientProvider.get();
    instance._Edit = _EditProvider.get();
    instance._Tracker = _TrackerProvider.get();
    // The instance field _DataProvider receives the AssetRepository object itself, not the
    // provider.
    instance._DataProvider = _DataProvider.get();
  }

  /**
   * Static entry point equivalent to the constructor, returning the injector through the
   * MembersInjector interface.
   */
  public static MembersInjector<VideoEditFragment2> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<ProjectPlayerControl> _PlayerProvider, Provider<ProjectClient> _ClientProvider,
      Provider<AssetRepositoryClient> _RepoClientProvider, Provider<EditorSession> _EditProvider,
      Provider<EditorTracker> _TrackerProvider, Provider<AssetRepository> _DataProvider) {  
    return new VideoEditFragment2_MembersInjector(supertypeInjector, _PlayerProvider, _ClientProvider, _RepoClientProvider, _EditProvider, _TrackerProvider, _DataProvider);
  }
}
