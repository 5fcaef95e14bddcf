package com.duanqu.qupai.modules;

import com.duanqu.qupai.ui.live.LivePlayHelper;

import dagger.internal.Factory;

/**
 * Calls LiveVideoModule.provideLivePlayHelper on every get().
 */
public final class LiveVideoModule_ProvideLivePlayHelperFactory implements Factory<LivePlayHelper> {
  private final LiveVideoModule module;

  public LiveVideoModule_ProvideLivePlayHelperFactory(LiveVideoModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LivePlayHelper get() {
    LivePlayHelper provided = module.provideLivePlayHelper();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LivePlayHelper> create(LiveVideoModule module) {
    return new LiveVideoModule_ProvideLivePlayHelperFactory(module);
  }
}
