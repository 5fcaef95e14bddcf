/*
 * Builds an AnchorInfoPresenter wired to an AnchorInfoView and holds on to it, with both taken
 * from an AnchorInfoModule that the Builder must receive before build. initialize creates the view
 * provider first and passes it into the presenter provider. Both are wrapped in ScopedProvider, so
 * each component instance hands out one view and one presenter for its lifetime.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.modules.AnchorInfoModule;
import com.duanqu.qupai.modules.AnchorInfoModule_ProvideAnchorInfoPresenterFactory;
import com.duanqu.qupai.modules.AnchorInfoModule_ProvideAnchorInfoViewFactory;
import com.duanqu.qupai.presenter.AnchorInfoPresenter;
import com.duanqu.qupai.ui.dialog.AnchorInfoView;

import dagger.internal.ScopedProvider;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class DaggerAnchorInfoComponent implements AnchorInfoComponent {
  private Provider<AnchorInfoView> provideAnchorInfoViewProvider;
  private Provider<AnchorInfoPresenter> provideAnchorInfoPresenterProvider;

  private DaggerAnchorInfoComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // This must be assigned before the presenter provider below, which captures this field's
    // value; reversing the two would hand the presenter factory a null provider.
    this.provideAnchorInfoViewProvider = ScopedProvider.create(AnchorInfoModule_ProvideAnchorInfoViewFactory.create(builder.anchorInfoModule));

    this.provideAnchorInfoPresenterProvider = ScopedProvider.create(AnchorInfoModule_ProvideAnchorInfoPresenterFactory.create(builder.anchorInfoModule, provideAnchorInfoViewProvider));
  }

  @Override
  public AnchorInfoPresenter getAnchorInfoPresenter() {
    return provideAnchorInfoPresenterProvider.get();
  }

  public static final class Builder {
    private AnchorInfoModule anchorInfoModule;

    private Builder() {
    }

    public AnchorInfoComponent build() {
      // This check and the setter's null check make a missing module fail at build time rather
      // than inside a factory.
      if (anchorInfoModule == null) {
        throw new IllegalStateException("anchorInfoModule must be set");
      }
      return new DaggerAnchorInfoComponent(this);
    }

    public Builder anchorInfoModule(AnchorInfoModule anchorInfoModule) {
      if (anchorInfoModule == null) {
        throw new NullPointerException("anchorInfoModule");
      }
      this.anchorInfoModule = anchorInfoModule;
      return this;
    }
  }
}
