package com.duanqu.qupai.recorder;

import dagger.internal.Factory;

/**
 * Calls RecorderModule.provideSessionClient on every get().
 */
public final class RecorderModule_ProvideSessionClientFactory implements Factory<RecorderSessionClient> {
  private final RecorderModule module;

  public RecorderModule_ProvideSessionClientFactory(RecorderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RecorderSessionClient get() {
    RecorderSessionClient provided = module.provideSessionClient();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RecorderSessionClient> create(RecorderModule module) {
    return new RecorderModule_ProvideSessionClientFactory(module);
  }
}
