/*
 * Wires a LiveThemePlayPresenter and its LiveThemePlayView from a LiveThemePlayModule and shares
 * that presenter two ways: by injection into a LiveThemePlayBottomFragment and as the return value
 * of getLiveThemePlayPresenter. Both providers sit in ScopedProvider, so the first request creates
 * the view and the presenter. Every later request to this component instance, whether by injection
 * or by lookup, gets the same objects.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.modules.LiveThemePlayModule;
import com.duanqu.qupai.modules.LiveThemePlayModule_ProvideLiveThemePlayPresenterFactory;
import com.duanqu.qupai.modules.LiveThemePlayModule_ProvideLiveThemePlayViewFactory;
import com.duanqu.qupai.presenter.LiveThemePlayPresenter;
import com.duanqu.qupai.ui.live.LiveThemePlayBottomFragment;
import com.duanqu.qupai.ui.live.LiveThemePlayBottomFragment_MembersInjector;
import com.duanqu.qupai.ui.live.LiveThemePlayView;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class DaggerLiveThemePlayComponent implements LiveThemePlayComponent {
  private Provider<LiveThemePlayView> provideLiveThemePlayViewProvider;
  private Provider<LiveThemePlayPresenter> provideLiveThemePlayPresenterProvider;
  private MembersInjector<LiveThemePlayBottomFragment> liveThemePlayBottomFragmentMembersInjector;

  private DaggerLiveThemePlayComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.provideLiveThemePlayViewProvider = ScopedProvider.create(LiveThemePlayModule_ProvideLiveThemePlayViewFactory.create(builder.liveThemePlayModule));

    // This is built after the view provider because it captures that field; the cached presenter
    // is therefore paired with the single view this component caches.
    this.provideLiveThemePlayPresenterProvider = ScopedProvider.create(LiveThemePlayModule_ProvideLiveThemePlayPresenterFactory.create(builder.liveThemePlayModule, provideLiveThemePlayViewProvider));

    // noOp skips supertype injection. The fragment receives the scoped presenter, so a fragment
    // injected twice sees the same instance both times.
    this.liveThemePlayBottomFragmentMembersInjector = LiveThemePlayBottomFragment_MembersInjector.create(MembersInjectors.noOp(), provideLiveThemePlayPresenterProvider);
  }

  @Override
  public void inject(LiveThemePlayBottomFragment liveThemePlayBottomFragment) {
    liveThemePlayBottomFragmentMembersInjector.injectMembers(liveThemePlayBottomFragment);
  }

  @Override
  public LiveThemePlayPresenter getLiveThemePlayPresenter() {
    return provideLiveThemePlayPresenterProvider.get();
  }

  public static final class Builder {
    private LiveThemePlayModule liveThemePlayModule;

    private Builder() {
    }

    public LiveThemePlayComponent build() {
      // A missing module is reported here as IllegalStateException; the setter separately rejects
      // null with NullPointerException.
      if (liveThemePlayModule == null) {
        throw new IllegalStateException("liveThemePlayModule must be set");
      }
      return new DaggerLiveThemePlayComponent(this);
    }

    public Builder liveThemePlayModule(LiveThemePlayModule liveThemePlayModule) {
      if (liveThemePlayModule == null) {
        throw new NullPointerException("liveThemePlayModule");
      }
      this.liveThemePlayModule = liveThemePlayModule;
      return this;
    }
  }
}
