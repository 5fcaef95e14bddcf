/*
 * Creates one LiveThemeRecordPresenter per component instance, built by a LiveThemeRecordModule
 * from a LiveThemeRecordView that the same module supplies. ScopedProvider wraps both, so the
 * fragment injected through inject and any caller of getLiveThemeRecordPresenter share the
 * presenter created on the first request. initialize assigns the view provider, then the presenter
 * provider, then the fragment injector, because each step captures the provider made in the step
 * before.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.modules.LiveThemeRecordModule;
import com.duanqu.qupai.modules.LiveThemeRecordModule_ProvideLiveThemeRecordPresenterFactory;
import com.duanqu.qupai.modules.LiveThemeRecordModule_ProvideLiveThemeRecordViewFactory;
import com.duanqu.qupai.presenter.LiveThemeRecordPresenter;
import com.duanqu.qupai.ui.live.LiveThemeRecordBottomFragment;
import com.duanqu.qupai.ui.live.LiveThemeRecordBottomFragment_MembersInjector;
import com.duanqu.qupai.ui.live.LiveThemeRecordView;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class DaggerLiveThemeRecordComponent implements LiveThemeRecordComponent {
  private Provider<LiveThemeRecordView> provideLiveThemeRecordViewProvider;
  private Provider<LiveThemeRecordPresenter> provideLiveThemeRecordPresenterProvider;
  private MembersInjector<LiveThemeRecordBottomFragment> liveThemeRecordBottomFragmentMembersInjector;

  private DaggerLiveThemeRecordComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.provideLiveThemeRecordViewProvider = ScopedProvider.create(LiveThemeRecordModule_ProvideLiveThemeRecordViewFactory.create(builder.liveThemeRecordModule));

    // Example: calling inject and then getLiveThemeRecordPresenter runs the module's presenter
    // method once; the second call returns the cached instance without touching the module or the
    // view again.
    this.provideLiveThemeRecordPresenterProvider = ScopedProvider.create(LiveThemeRecordModule_ProvideLiveThemeRecordPresenterFactory.create(builder.liveThemeRecordModule, provideLiveThemeRecordViewProvider));

    // noOp means fields declared in the fragment's supertypes are not injected by this component.
    this.liveThemeRecordBottomFragmentMembersInjector = LiveThemeRecordBottomFragment_MembersInjector.create(MembersInjectors.noOp(), provideLiveThemeRecordPresenterProvider);
  }

  @Override
  public void inject(LiveThemeRecordBottomFragment liveThemeRecordBottomFragment) {
    liveThemeRecordBottomFragmentMembersInjector.injectMembers(liveThemeRecordBottomFragment);
  }

  @Override
  public LiveThemeRecordPresenter getLiveThemeRecordPresenter() {
    return provideLiveThemeRecordPresenterProvider.get();
  }

  public static final class Builder {
    private LiveThemeRecordModule liveThemeRecordModule;

    private Builder() {
    }

    public LiveThemeRecordComponent build() {
      // These Builder checks keep initialize from reading a null module. build can be called more
      // than once, and each call gives an independent component with its own cached objects.
      if (liveThemeRecordModule == null) {
        throw new IllegalStateException("liveThemeRecordModule must be set");
      }
      return new DaggerLiveThemeRecordComponent(this);
    }

    public Builder liveThemeRecordModule(LiveThemeRecordModule liveThemeRecordModule) {
      if (liveThemeRecordModule == null) {
        throw new NullPointerException("liveThemeRecordModule");
      }
      this.liveThemeRecordModule = liveThemeRecordModule;
      return this;
    }
  }
}
