package com.duanqu.qupai.recorder;

import com.duanqu.qupai.media.Recorder9;

import dagger.internal.Factory;

/**
 * Builds a new Recorder9 on every get().
 */
public final class RecorderModule_ProvideRecorderFactory implements Factory<Recorder9> {
  private final RecorderModule module;

  public RecorderModule_ProvideRecorderFactory(RecorderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Recorder9 get() {
    Recorder9 provided = module.provideRecorder();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Recorder9> create(RecorderModule module) {
    return new RecorderModule_ProvideRecorderFactory(module);
  }
}
