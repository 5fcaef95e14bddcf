package com.duanqu.qupai.ui.render;

import dagger.internal.Factory;

/**
 * Each get() builds a new RenderTaskManager on the calling thread's looper. A null result throws
 * instead of being returned.
 */
public final class RenderModule_ProvideRenderTaskManagerFactory implements Factory<RenderTaskManager> {
  private final RenderModule module;

  public RenderModule_ProvideRenderTaskManagerFactory(RenderModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public RenderTaskManager get() {  
    RenderTaskManager provided = module.provideRenderTaskManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RenderTaskManager> create(RenderModule module) {  
    return new RenderModule_ProvideRenderTaskManagerFactory(module);
  }
}
