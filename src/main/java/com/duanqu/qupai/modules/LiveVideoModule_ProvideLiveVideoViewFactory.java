package com.duanqu.qupai.modules;

import com.duanqu.qupai.ui.live.LiveVideoView;

import dagger.internal.Factory;

/**
 * Calls LiveVideoModule.provideLiveVideoView on every get().
 */
public final class LiveVideoModule_ProvideLiveVideoViewFactory implements Factory<LiveVideoView> {
  private final LiveVideoModule module;

  public LiveVideoModule_ProvideLiveVideoViewFactory(LiveVideoModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LiveVideoView get() {
    LiveVideoView provided = module.provideLiveVideoView();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LiveVideoView> create(LiveVideoModule module) {
    return new LiveVideoModule_ProvideLiveVideoViewFactory(module);
  }
}
