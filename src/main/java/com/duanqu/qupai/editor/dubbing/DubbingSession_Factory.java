/*
 * Builds a DubbingSession from the current values of its three providers, passed in session
 * client, project client, player order. The session's constructor then links itself to the session
 * client and the player.
 */
package com.duanqu.qupai.editor.dubbing;

import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.media.android.ProjectPlayerControl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DubbingSession_Factory implements Factory<DubbingSession> {
  private final Provider<DubbingSessionClient> session_clientProvider;
  private final Provider<ProjectClient> clientProvider;
  private final Provider<ProjectPlayerControl> playerProvider;

  public DubbingSession_Factory(Provider<DubbingSessionClient> session_clientProvider,
      Provider<ProjectClient> clientProvider,
      Provider<ProjectPlayerControl> playerProvider) {
    // These null checks apply only when assertions are enabled.
    assert session_clientProvider != null;
    this.session_clientProvider = session_clientProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert playerProvider != null;
    this.playerProvider = playerProvider;
  }

  @Override
  public DubbingSession get() {
    // Nothing is cached, so two calls give two sessions, each registering itself as the player's
    // progress callback and as the client's session.
    return new DubbingSession(session_clientProvider.get(), clientProvider.get(), playerProvider.get());
  }

  /**
   * Static entry point, equivalent to calling the constructor.
   */
  public static Factory<DubbingSession> create(Provider<DubbingSessionClient> session_clientProvider,
      Provider<ProjectClient> clientProvider,
      Provider<ProjectPlayerControl> playerProvider) {
    return new DubbingSession_Factory(session_clientProvider, clientProvider, playerProvider);
  }
}
