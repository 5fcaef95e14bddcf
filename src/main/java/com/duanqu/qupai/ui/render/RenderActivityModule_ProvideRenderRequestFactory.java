package com.duanqu.qupai.ui.render;

import dagger.internal.Factory;

/**
 * Returns the request the module was built with. A null result throws instead of being returned.
 */
public final class RenderActivityModule_ProvideRenderRequestFactory implements Factory<RenderRequest> {
  private final RenderActivityModule module;

  public RenderActivityModule_ProvideRenderRequestFactory(RenderActivityModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public RenderRequest get() {  
    RenderRequest provided = module.provideRenderRequest();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RenderRequest> create(RenderActivityModule module) {  
    return new RenderActivityModule_ProvideRenderRequestFactory(module);
  }
}
