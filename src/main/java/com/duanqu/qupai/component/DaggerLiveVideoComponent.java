/*
 * Exposes a LiveVideoPresenter assembled from a LiveVideoModule, which supplies the presenter
 * along with the LiveVideoView, LivePlayHelper and LivePlayPauseModel it is built from. None of
 * the four providers is scoped, so every getLiveVideoPresenter call goes back to the module for
 * all four objects. This class implements LiveVideoComponent, the type that
 * DaggerLivePlayComponent's Builder accepts as its source of presenters.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.models.LivePlayPauseModel;
import com.duanqu.qupai.modules.LiveVideoModule;
import com.duanqu.qupai.modules.LiveVideoModule_ProvideLivePlayHelperFactory;
import com.duanqu.qupai.modules.LiveVideoModule_ProvideLivePlayPauseModelFactory;
import com.duanqu.qupai.modules.LiveVideoModule_ProvideLiveVideoPresenterFactory;
import com.duanqu.qupai.modules.LiveVideoModule_ProvideLiveVideoViewFactory;
import com.duanqu.qupai.presenter.LiveVideoPresenter;
import com.duanqu.qupai.ui.live.LivePlayHelper;
import com.duanqu.qupai.ui.live.LiveVideoView;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class DaggerLiveVideoComponent implements LiveVideoComponent {
  private Provider<LiveVideoView> provideLiveVideoViewProvider;
  private Provider<LivePlayHelper> provideLivePlayHelperProvider;
  private Provider<LivePlayPauseModel> provideLivePlayPauseModelProvider;
  private Provider<LiveVideoPresenter> provideLiveVideoPresenterProvider;

  private DaggerLiveVideoComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.provideLiveVideoViewProvider = LiveVideoModule_ProvideLiveVideoViewFactory.create(builder.liveVideoModule);

    this.provideLivePlayHelperProvider = LiveVideoModule_ProvideLivePlayHelperFactory.create(builder.liveVideoModule);

    this.provideLivePlayPauseModelProvider = LiveVideoModule_ProvideLivePlayPauseModelFactory.create(builder.liveVideoModule);

    // The three dependency providers are created first because this factory captures them. With no
    // scoping, two presenters from one component may each hold a different view, helper and pause
    // model, depending on what the module returns.
    this.provideLiveVideoPresenterProvider = LiveVideoModule_ProvideLiveVideoPresenterFactory.create(builder.liveVideoModule, provideLiveVideoViewProvider, provideLivePlayHelperProvider, provideLivePlayPauseModelProvider);
  }

  @Override
  public LiveVideoPresenter getLiveVideoPresenter() {
    return provideLiveVideoPresenterProvider.get();
  }

  public static final class Builder {
    private LiveVideoModule liveVideoModule;

    private Builder() {
    }

    public LiveVideoComponent build() {
      // Without the module, every provider above would be built around null, so build refuses
      // early.
      if (liveVideoModule == null) {
        throw new IllegalStateException("liveVideoModule must be set");
      }
      return new DaggerLiveVideoComponent(this);
    }

    public Builder liveVideoModule(LiveVideoModule liveVideoModule) {
      if (liveVideoModule == null) {
        throw new NullPointerException("liveVideoModule");
      }
      this.liveVideoModule = liveVideoModule;
      return this;
    }
  }
}
