package com.duanqu.qupai.editor;

import android.content.Context;

import dagger.internal.Factory;

/**
 * Returns the editor fragment's activity. A null result throws instead of being returned.
 */
public final class EditorModule_ProvideContextFactory implements Factory<Context> {
  private final EditorModule module;

  public EditorModule_ProvideContextFactory(EditorModule module) {  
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

  public static Factory<Context> create(EditorModule module) {  
    return new EditorModule_ProvideContextFactory(module);
  }
}
