/*
 * Builds a LiveVideoPresenter on each get. It reads a view, a play helper and a pause model from
 * three providers and passes them to the module's presenter method, which adds the module's stored
 * context. Build it with create or the constructor, giving a module and all three providers. A
 * null presenter results in a NullPointerException.
 */
package com.duanqu.qupai.modules;

import com.duanqu.qupai.models.LivePlayPauseModel;
import com.duanqu.qupai.presenter.LiveVideoPresenter;
import com.duanqu.qupai.ui.live.LivePlayHelper;
import com.duanqu.qupai.ui.live.LiveVideoView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveVideoModule_ProvideLiveVideoPresenterFactory implements Factory<LiveVideoPresenter> {
  private final LiveVideoModule module;
  private final Provider<LiveVideoView> liveVideoViewProvider;
  private final Provider<LivePlayHelper> livePlayHelperProvider;
  private final Provider<LivePlayPauseModel> playPauseModelProvider;


  public LiveVideoModule_ProvideLiveVideoPresenterFactory(
      LiveVideoModule module,
      Provider<LiveVideoView> liveVideoViewProvider,
      Provider<LivePlayHelper> livePlayHelperProvider ,
      Provider<LivePlayPauseModel> playPauseModelProvider) {
    // These checks run only with assertions enabled; without them a null provider is stored and
    // fails only when get dereferences it.
    assert module != null;
    this.module = module;
    assert liveVideoViewProvider != null;
    this.liveVideoViewProvider = liveVideoViewProvider;
    assert livePlayHelperProvider != null;
    this.livePlayHelperProvider = livePlayHelperProvider;
    assert playPauseModelProvider != null;
    this.playPauseModelProvider = playPauseModelProvider;
  }

  @Override
  public LiveVideoPresenter get() {
    // Providers are read in view, helper, pause model order, the same order as the parameters of
    // provideLiveVideoPresenter.
    LiveVideoPresenter provided =
        module.provideLiveVideoPresenter(
            liveVideoViewProvider.get() , livePlayHelperProvider.get() , playPauseModelProvider.get());
    // A provide method not marked @Nullable must not return null, so a null is reported here at
    // once.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that takes the same four arguments, in the same order, as the constructor.
   */
  public static Factory<LiveVideoPresenter> create(
      LiveVideoModule module,
      Provider<LiveVideoView> liveVideoViewProvider,
      Provider<LivePlayHelper> livePlayHelperProvider ,
      Provider<LivePlayPauseModel> playPauseModelProvider) {
    return new LiveVideoModule_ProvideLiveVideoPresenterFactory(
        module, liveVideoViewProvider, livePlayHelperProvider, playPauseModelProvider );
  }
}
