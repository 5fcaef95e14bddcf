/*
 * Builds a LiveRecordPresenter on each get call. It pulls a helper and a view from their providers
 * and passes them to the module's provide method. The static create method is the entry point. A
 * null result is raised as a NullPointerException instead of being returned.
 */
package com.duanqu.qupai.modules;

import com.duanqu.qupai.presenter.LiveRecordPresenter;
import com.duanqu.qupai.ui.live.LiveRecordHelper;
import com.duanqu.qupai.ui.live.LiveRecordView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveRecordModule_ProvideLiveRecordPresenterFactory implements Factory<LiveRecordPresenter> {
  private final LiveRecordModule module;
  private final Provider<LiveRecordHelper> liveRecordHelperProvider;
  private final Provider<LiveRecordView> liveRecordViewProvider;

  public LiveRecordModule_ProvideLiveRecordPresenterFactory(LiveRecordModule module,
      Provider<LiveRecordHelper> liveRecordHelperProvider,
      Provider<LiveRecordView> liveRecordViewProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null argument is
    // stored and fails later inside get.
    assert module != null;
    this.module = module;
    assert liveRecordHelperProvider != null;
    this.liveRecordHelperProvider = liveRecordHelperProvider;
    assert liveRecordViewProvider != null;
    this.liveRecordViewProvider = liveRecordViewProvider;
  }

  @Override
  public LiveRecordPresenter get() {  
    // The helper provider is read before the view provider, matching the parameter order of
    // provideLiveRecordPresenter.
    LiveRecordPresenter provided =
        module.provideLiveRecordPresenter(
            liveRecordHelperProvider.get(), liveRecordViewProvider.get());
    // Enforces the rule that a provide method not marked @Nullable must not yield null.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LiveRecordPresenter> create(
      LiveRecordModule module,
      Provider<LiveRecordHelper> liveRecordHelperProvider,
      Provider<LiveRecordView> liveRecordViewProvider) {  
    return new LiveRecordModule_ProvideLiveRecordPresenterFactory(
        module, liveRecordHelperProvider, liveRecordViewProvider);
  }
}
