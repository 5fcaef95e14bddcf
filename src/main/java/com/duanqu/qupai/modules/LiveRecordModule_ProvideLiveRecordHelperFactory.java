package com.duanqu.qupai.modules;

import com.duanqu.qupai.ui.live.LiveRecordHelper;

import dagger.internal.Factory;

/**
 * Calls LiveRecordModule.provideLiveRecordHelper on every get().
 */
public final class LiveRecordModule_ProvideLiveRecordHelperFactory implements Factory<LiveRecordHelper> {
  private final LiveRecordModule module;

  public LiveRecordModule_ProvideLiveRecordHelperFactory(LiveRecordModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LiveRecordHelper get() {
    LiveRecordHelper provided = module.provideLiveRecordHelper();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LiveRecordHelper> create(LiveRecordModule module) {
    return new LiveRecordModule_ProvideLiveRecordHelperFactory(module);
  }
}
