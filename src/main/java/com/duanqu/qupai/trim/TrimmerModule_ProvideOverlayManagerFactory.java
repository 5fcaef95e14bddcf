package com.duanqu.qupai.trim;

import com.duanqu.qupai.widget.overlay.OverlayManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new OverlayManager on the activity on every get().
 */
public final class TrimmerModule_ProvideOverlayManagerFactory implements Factory<OverlayManager> {
  private final TrimmerModule module;
  private final Provider<VideoTrimActivity> activityProvider;

  public TrimmerModule_ProvideOverlayManagerFactory(TrimmerModule module, Provider<VideoTrimActivity> activityProvider) {
    assert module != null;
    this.module = module;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  @Override
  public OverlayManager get() {
    OverlayManager provided = module.provideOverlayManager(activityProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OverlayManager> create(TrimmerModule module, Provider<VideoTrimActivity> activityProvider) {
    return new TrimmerModule_ProvideOverlayManagerFactory(module, activityProvider);
  }
}
