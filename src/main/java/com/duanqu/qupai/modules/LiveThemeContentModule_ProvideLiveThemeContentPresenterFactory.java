/*
 * On each get, takes a view from its provider and passes it to the module's presenter method, so
 * the presenter also receives the form held by the module. create is the static way to build this
 * factory. A null presenter triggers a NullPointerException.
 */
package com.duanqu.qupai.modules;

import com.duanqu.qupai.presenter.LiveThemeContentPresenter;
import com.duanqu.qupai.ui.live.LiveThemeContentView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveThemeContentModule_ProvideLiveThemeContentPresenterFactory implements Factory<LiveThemeContentPresenter> {
  private final LiveThemeContentModule module;
  private final Provider<LiveThemeContentView> liveThemeViewProvider;

  public LiveThemeContentModule_ProvideLiveThemeContentPresenterFactory(
      LiveThemeContentModule module,
      Provider<LiveThemeContentView> liveThemeViewProvider) {  
    // Arguments are checked only when assertions are enabled at run time; otherwise a null is kept
    // and fails inside get.
    assert module != null;
    this.module = module;
    assert liveThemeViewProvider != null;
    this.liveThemeViewProvider = liveThemeViewProvider;
  }

  @Override
  public LiveThemeContentPresenter get() {  
    LiveThemeContentPresenter provided =
        module.provideLiveThemeContentPresenter(liveThemeViewProvider.get());
    // Rejects null because provideLiveThemeContentPresenter is not marked @Nullable.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LiveThemeContentPresenter> create(
      LiveThemeContentModule module,
      Provider<LiveThemeContentView> liveThemeViewProvider) {  
    return new LiveThemeContentModule_ProvideLiveThemeContentPresenterFactory(
        module, liveThemeViewProvider);
  }
}
