/*
 * Builds a new EditorSession on each get call, taking the fragment, player, asset repository, page
 * navigator and project client from their Providers at that moment and passing them to the
 * constructor. Nothing is cached here, so each call yields a separate session with its own
 * participant list and set of checked MVs. The static create method only wraps the constructor.
 */
package com.duanqu.qupai.editor;

import android.app.Fragment;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.engine.session.PageNavigator;
import com.duanqu.qupai.media.android.ProjectPlayerControl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditorSession_Factory implements Factory<EditorSession> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ProjectPlayerControl> playerProvider;
  private final Provider<AssetRepository> repoProvider;
  private final Provider<PageNavigator> navProvider;
  private final Provider<ProjectClient> clientProvider;

  public EditorSession_Factory(Provider<Fragment> fragmentProvider, Provider<ProjectPlayerControl> playerProvider, Provider<AssetRepository> repoProvider, Provider<PageNavigator> navProvider, Provider<ProjectClient> clientProvider) {
    // Null providers are caught only when assertions are enabled; otherwise the failure surfaces
    // later, in get.
    assert fragmentProvider != null;
    this.fragmentProvider = fragmentProvider;
    assert playerProvider != null;
    this.playerProvider = playerProvider;
    assert repoProvider != null;
    this.repoProvider = repoProvider;
    assert navProvider != null;
    this.navProvider = navProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  @Override
  public EditorSession get() {
    // The argument order must match the EditorSession constructor, where the player comes second,
    // before the repository.
    return new EditorSession(fragmentProvider.get(), playerProvider.get(), repoProvider.get(), navProvider.get(), clientProvider.get());
  }

  public static Factory<EditorSession> create(Provider<Fragment> fragmentProvider, Provider<ProjectPlayerControl> playerProvider, Provider<AssetRepository> repoProvider, Provider<PageNavigator> navProvider, Provider<ProjectClient> clientProvider) {    return new EditorSession_Factory(fragmentProvider, playerProvider, repoProvider, navProvider, clientProvider);
  }
}
