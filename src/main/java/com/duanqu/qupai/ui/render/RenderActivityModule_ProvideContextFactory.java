package com.duanqu.qupai.ui.render;

import android.content.Context;

import dagger.internal.Factory;

/**
 * Returns the module's activity as the context. A null result throws instead of being returned.
 */
public final class RenderActivityModule_ProvideContextFactory implements Factory<Context> {
  private final RenderActivityModule module;

  public RenderActivityModule_ProvideContextFactory(RenderActivityModule module) {  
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

  public static Factory<Context> create(RenderActivityModule module) {  
    return new RenderActivityModule_ProvideContextFactory(module);
  }
}
