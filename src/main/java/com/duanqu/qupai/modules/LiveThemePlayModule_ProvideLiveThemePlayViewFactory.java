package com.duanqu.qupai.modules;

import com.duanqu.qupai.ui.live.LiveThemePlayView;

import dagger.internal.Factory;

/**
 * Calls LiveThemePlayModule.provideLiveThemePlayView on every get().
 */
public final class LiveThemePlayModule_ProvideLiveThemePlayViewFactory implements Factory<LiveThemePlayView> {
  private final LiveThemePlayModule module;

  public LiveThemePlayModule_ProvideLiveThemePlayViewFactory(LiveThemePlayModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LiveThemePlayView get() {
    LiveThemePlayView provided = module.provideLiveThemePlayView();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LiveThemePlayView> create(LiveThemePlayModule module) {
    return new LiveThemePlayModule_ProvideLiveThemePlayViewFactory(module);
  }
}
