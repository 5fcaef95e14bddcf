package com.duanqu.qupai.modules;

import com.duanqu.qupai.models.LivePlayPauseModel;

import dagger.internal.Factory;

/**
 * Calls LiveVideoModule.provideLivePlayPauseModel on every get().
 */
public final class LiveVideoModule_ProvideLivePlayPauseModelFactory implements Factory<LivePlayPauseModel> {
  private final LiveVideoModule module;

  public LiveVideoModule_ProvideLivePlayPauseModelFactory(LiveVideoModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LivePlayPauseModel get() {
    LivePlayPauseModel provided = module.provideLivePlayPauseModel();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LivePlayPauseModel> create(LiveVideoModule module) {
    return new LiveVideoModule_ProvideLivePlayPauseModelFactory(module);
  }
}
