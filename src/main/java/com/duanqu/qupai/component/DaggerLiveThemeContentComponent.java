/*
 * Supplies a LiveThemeContentPresenter, built from a LiveThemeContentModule together with a
 * LiveThemeContentView, in two ways: by injection into a LiveThemeContentFragment and by direct
 * lookup through getLiveThemePresenter. Unlike the other theme components here, neither provider
 * is wrapped in ScopedProvider, so each get goes back to the module's provide methods and this
 * component caches nothing. The injected presenter and the looked-up presenter therefore come from
 * separate calls to the module.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.modules.LiveThemeContentModule;
import com.duanqu.qupai.modules.LiveThemeContentModule_ProvideLiveThemeContentPresenterFactory;
import com.duanqu.qupai.modules.LiveThemeContentModule_ProvideLiveThemeContentViewFactory;
import com.duanqu.qupai.presenter.LiveThemeContentPresenter;
import com.duanqu.qupai.ui.live.LiveThemeContentFragment;
import com.duanqu.qupai.ui.live.LiveThemeContentFragment_MembersInjector;
import com.duanqu.qupai.ui.live.LiveThemeContentView;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class DaggerLiveThemeContentComponent implements LiveThemeContentComponent {
  private Provider<LiveThemeContentView> provideLiveThemeContentViewProvider;
  private Provider<LiveThemeContentPresenter> provideLiveThemeContentPresenterProvider;
  private MembersInjector<LiveThemeContentFragment> liveThemeContentFragmentMembersInjector;

  private DaggerLiveThemeContentComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.provideLiveThemeContentViewProvider = LiveThemeContentModule_ProvideLiveThemeContentViewFactory.create(builder.liveThemeContentModule);

    // This takes the view provider, not a view, so a view is requested from the module each time a
    // presenter is requested; the view provider must already be assigned above.
    this.provideLiveThemeContentPresenterProvider = LiveThemeContentModule_ProvideLiveThemeContentPresenterFactory.create(builder.liveThemeContentModule, provideLiveThemeContentViewProvider);

    this.liveThemeContentFragmentMembersInjector = LiveThemeContentFragment_MembersInjector.create(MembersInjectors.noOp(), provideLiveThemeContentPresenterProvider);
  }

  @Override
  public void inject(LiveThemeContentFragment livePlayFragment) {
    liveThemeContentFragmentMembersInjector.injectMembers(livePlayFragment);
  }

  @Override
  public LiveThemeContentPresenter getLiveThemePresenter() {
    // Each call asks the module anew, so callers should not assume they receive the same presenter
    // that the fragment got.
    return provideLiveThemeContentPresenterProvider.get();
  }

  public static final class Builder {
    private LiveThemeContentModule liveThemeContentModule;

    private Builder() {
    }

    public LiveThemeContentComponent build() {
      if (liveThemeContentModule == null) {
        throw new IllegalStateException("liveThemeContentModule must be set");
      }
      return new DaggerLiveThemeContentComponent(this);
    }

    public Builder liveThemeContentModule(LiveThemeContentModule liveThemeContentModule) {
      if (liveThemeContentModule == null) {
        throw new NullPointerException("liveThemeContentModule");
      }
      this.liveThemeContentModule = liveThemeContentModule;
      return this;
    }
  }
}
