package com.duanqu.qupai.editor.dubbing;

import android.content.Context;

import dagger.internal.Factory;

/**
 * Returns the dubbing fragment's activity. A null result throws instead of being returned.
 */
public final class DubbingModule_ProvideContextFactory implements Factory<Context> {
  private final DubbingModule module;

  public DubbingModule_ProvideContextFactory(DubbingModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {  
    Context provided = module.provideContext();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(DubbingModule module) {  
    return new DubbingModule_ProvideContextFactory(module);
  }
}
