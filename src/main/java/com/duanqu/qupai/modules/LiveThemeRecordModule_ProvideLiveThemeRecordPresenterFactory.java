package com.duanqu.qupai.modules;

import com.duanqu.qupai.presenter.LiveThemeRecordPresenter;
import com.duanqu.qupai.ui.live.LiveThemeRecordView;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Calls LiveThemeRecordModule.provideLiveThemeRecordPresenter on every get(), with the view its provider gives.
 */
public final class LiveThemeRecordModule_ProvideLiveThemeRecordPresenterFactory implements Factory<LiveThemeRecordPresenter> {
  private final LiveThemeRecordModule module;
  private final Provider<LiveThemeRecordView> viewProvider;

  public LiveThemeRecordModule_ProvideLiveThemeRecordPresenterFactory(LiveThemeRecordModule module, Provider<LiveThemeRecordView> viewProvider) {
    assert module != null;
    this.module = module;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public LiveThemeRecordPresenter get() {
    LiveThemeRecordPresenter provided = module.provideLiveThemeRecordPresenter(viewProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LiveThemeRecordPresenter> create(LiveThemeRecordModule module, Provider<LiveThemeRecordView> viewProvider) {
    return new LiveThemeRecordModule_ProvideLiveThemeRecordPresenterFactory(module, viewProvider);
  }
}
