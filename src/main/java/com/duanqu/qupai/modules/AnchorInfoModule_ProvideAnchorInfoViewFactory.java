package com.duanqu.qupai.modules;

import com.duanqu.qupai.ui.dialog.AnchorInfoView;

import dagger.internal.Factory;

/**
 * Calls AnchorInfoModule.provideAnchorInfoView on every get().
 */
public final class AnchorInfoModule_ProvideAnchorInfoViewFactory implements Factory<AnchorInfoView> {
  private final AnchorInfoModule module;

  public AnchorInfoModule_ProvideAnchorInfoViewFactory(AnchorInfoModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AnchorInfoView get() {
    AnchorInfoView provided = module.provideAnchorInfoView();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AnchorInfoView> create(AnchorInfoModule module) {
    return new AnchorInfoModule_ProvideAnchorInfoViewFactory(module);
  }
}
