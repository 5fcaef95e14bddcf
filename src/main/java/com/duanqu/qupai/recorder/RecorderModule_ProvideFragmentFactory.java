package com.duanqu.qupai.recorder;

import dagger.internal.Factory;

/**
 * Calls RecorderModule.provideFragment on every get().
 */
public final class RecorderModule_ProvideFragmentFactory implements Factory<VideoRecordFragment> {
  private final RecorderModule module;

  public RecorderModule_ProvideFragmentFactory(RecorderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public VideoRecordFragment get() {
    VideoRecordFragment provided = module.provideFragment();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<VideoRecordFragment> create(RecorderModule module) {
    return new RecorderModule_ProvideFragmentFactory(module);
  }
}
