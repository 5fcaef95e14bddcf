package com.duanqu.qupai.editor;

import android.content.Context;

import dagger.internal.Factory;

/**
 * Returns the explorer fragment's activity. A null result throws instead of being returned.
 */
public final class ProjectExplorerModule_ProvideContextFactory implements Factory<Context> {
  private final ProjectExplorerModule module;

  public ProjectExplorerModule_ProvideContextFactory(ProjectExplorerModule module) {  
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

  public static Factory<Context> create(ProjectExplorerModule module) {  
    return new ProjectExplorerModule_ProvideContextFactory(module);
  }
}
