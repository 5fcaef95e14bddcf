package com.duanqu.qupai.modules;

import com.duanqu.qupai.ui.live.LiveRecordView;

import dagger.internal.Factory;

/**
 * Calls LiveRecordModule.provideLiveRecordView on every get().
 */
public final class LiveRecordModule_ProvideLiveRecordViewFactory implements Factory<LiveRecordView> {
  private final LiveRecordModule module;

  public LiveRecordModule_ProvideLiveRecordViewFactory(LiveRecordModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LiveRecordView get() {
    LiveRecordView provided = module.provideLiveRecordView();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LiveRecordView> create(LiveRecordModule module) {
    return new LiveRecordModule_ProvideLiveRecordViewFactory(module);
  }
}
