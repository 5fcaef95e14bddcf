package com.duanqu.qupai.modules;

import com.duanqu.qupai.presenter.LiveThemePlayPresenter;
import com.duanqu.qupai.ui.live.LiveThemePlayView;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Calls LiveThemePlayModule.provideLiveThemePlayPresenter on every get(), with the view its provider gives.
 */
public final class LiveThemePlayModule_ProvideLiveThemePlayPresenterFactory implements Factory<LiveThemePlayPresenter> {
  private final LiveThemePlayModule module;
  private final Provider<LiveThemePlayView> viewProvider;

  public LiveThemePlayModule_ProvideLiveThemePlayPresenterFactory(LiveThemePlayModule module, Provider<LiveThemePlayView> viewProvider) {
    assert module != null;
    this.module = module;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public LiveThemePlayPresenter get() {
    LiveThemePlayPresenter provided = module.provideLiveThemePlayPresenter(viewProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LiveThemePlayPresenter> create(LiveThemePlayModule module, Provider<LiveThemePlayView> viewProvider) {
    return new LiveThemePlayModule_ProvideLiveThemePlayPresenterFactory(module, viewProvider);
  }
}
