package com.duanqu.qupai.modules;

import com.duanqu.qupai.ui.live.LiveThemeContentView;

import dagger.internal.Factory;

/**
 * Calls LiveThemeContentModule.provideLiveThemeContentView on every get().
 */
public final class LiveThemeContentModule_ProvideLiveThemeContentViewFactory implements Factory<LiveThemeContentView> {
  private final LiveThemeContentModule module;

  public LiveThemeContentModule_ProvideLiveThemeContentViewFactory(LiveThemeContentModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LiveThemeContentView get() {
    LiveThemeContentView provided = module.provideLiveThemeContentView();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LiveThemeContentView> create(LiveThemeContentModule module) {
    return new LiveThemeContentModule_ProvideLiveThemeContentViewFactory(module);
  }
}
