package com.duanqu.qupai.editor;

import android.app.Fragment;

import dagger.internal.Factory;

/**
 * Returns the editor fragment. A null result throws instead of being returned.
 */
public final class EditorModule_ProvideFragmentFactory implements Factory<Fragment> {
  private final EditorModule module;

  public EditorModule_ProvideFragmentFactory(EditorModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Fragment get() {  
    Fragment provided = module.provideFragment();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Fragment> create(EditorModule module) {  
    return new EditorModule_ProvideFragmentFactory(module);
  }
}
