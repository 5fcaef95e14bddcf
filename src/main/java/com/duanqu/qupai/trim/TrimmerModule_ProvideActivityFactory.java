package com.duanqu.qupai.trim;

import dagger.internal.Factory;

/**
 * Calls TrimmerModule.provideActivity on every get().
 */
public final class TrimmerModule_ProvideActivityFactory implements Factory<VideoTrimActivity> {
  private final TrimmerModule module;

  public TrimmerModule_ProvideActivityFactory(TrimmerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public VideoTrimActivity get() {
    VideoTrimActivity provided = module.provideActivity();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<VideoTrimActivity> create(TrimmerModule module) {
    return new TrimmerModule_ProvideActivityFactory(module);
  }
}
