package com.duanqu.qupai.modules;

import com.duanqu.qupai.ui.live.LiveThemeRecordView;

import dagger.internal.Factory;

/**
 * Calls LiveThemeRecordModule.provideLiveThemeRecordView on every get().
 */
public final class LiveThemeRecordModule_ProvideLiveThemeRecordViewFactory implements Factory<LiveThemeRecordView> {
  private final LiveThemeRecordModule module;

  public LiveThemeRecordModule_ProvideLiveThemeRecordViewFactory(LiveThemeRecordModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LiveThemeRecordView get() {
    LiveThemeRecordView provided = module.provideLiveThemeRecordView();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LiveThemeRecordView> create(LiveThemeRecordModule module) {
    return new LiveThemeRecordModule_ProvideLiveThemeRecordViewFactory(module);
  }
}
