/*
 * Dagger factory for ClipManager. Each get() pulls fresh options and a connection from its
 * providers, calls the module, and rejects a null result. No caching is done, so each call yields
 * a new ClipManager.
 */
package com.duanqu.qupai.photo;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.recorder.ClipManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoModule_ProvideClipManagerFactory implements Factory<ClipManager> {
  private final PhotoModule module;
  private final Provider<ProjectOptions> optionsProvider;
  private final Provider<ProjectConnection> connProvider;

  public PhotoModule_ProvideClipManagerFactory(
      PhotoModule module,
      Provider<ProjectOptions> optionsProvider,
      Provider<ProjectConnection> connProvider) {
    // Like the other constructor checks, these apply only with assertions enabled.
    assert module != null;
    this.module = module;
    assert optionsProvider != null;
    this.optionsProvider = optionsProvider;
    assert connProvider != null;
    this.connProvider = connProvider;
  }

  @Override
  public ClipManager get() {
    ClipManager provided = module.provideClipManager(optionsProvider.get(), connProvider.get());
    // A @Provides method not marked nullable must not return null, so a null result fails here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ClipManager> create(
      PhotoModule module,
      Provider<ProjectOptions> optionsProvider,
      Provider<ProjectConnection> connProvider) {
    return new PhotoModule_ProvideClipManagerFactory(module, optionsProvider, connProvider);
  }
}
