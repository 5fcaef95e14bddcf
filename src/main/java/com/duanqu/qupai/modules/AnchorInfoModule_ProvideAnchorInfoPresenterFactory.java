package com.duanqu.qupai.modules;

import com.duanqu.qupai.presenter.AnchorInfoPresenter;
import com.duanqu.qupai.ui.dialog.AnchorInfoView;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Calls AnchorInfoModule.provideAnchorInfoPresenter on every get(), with the view its provider gives.
 */
public final class AnchorInfoModule_ProvideAnchorInfoPresenterFactory implements Factory<AnchorInfoPresenter> {
  private final AnchorInfoModule module;
  private final Provider<AnchorInfoView> viewProvider;

  public AnchorInfoModule_ProvideAnchorInfoPresenterFactory(AnchorInfoModule module, Provider<AnchorInfoView> viewProvider) {
    assert module != null;
    this.module = module;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public AnchorInfoPresenter get() {
    AnchorInfoPresenter provided = module.provideAnchorInfoPresenter(viewProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AnchorInfoPresenter> create(AnchorInfoModule module, Provider<AnchorInfoView> viewProvider) {
    return new AnchorInfoModule_ProvideAnchorInfoPresenterFactory(module, viewProvider);
  }
}
