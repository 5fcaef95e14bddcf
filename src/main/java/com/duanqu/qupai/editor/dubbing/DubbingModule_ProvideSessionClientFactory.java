package com.duanqu.qupai.editor.dubbing;

import dagger.internal.Factory;

/**
 * Each get() builds a new DubbingSessionClient for the fragment. A null result throws instead of being returned.
 */
public final class DubbingModule_ProvideSessionClientFactory implements Factory<DubbingSessionClient> {
  private final DubbingModule module;

  public DubbingModule_ProvideSessionClientFactory(DubbingModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public DubbingSessionClient get() {  
    DubbingSessionClient provided = module.provideSessionClient();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DubbingSessionClient> create(DubbingModule module) {  
    return new DubbingModule_ProvideSessionClientFactory(module);
  }
}
