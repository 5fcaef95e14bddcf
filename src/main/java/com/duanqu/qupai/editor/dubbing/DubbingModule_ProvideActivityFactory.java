package com.duanqu.qupai.editor.dubbing;

import android.app.Activity;

import dagger.internal.Factory;

/**
 * Returns the dubbing fragment's activity. A null result throws instead of being returned.
 */
public final class DubbingModule_ProvideActivityFactory implements Factory<Activity> {
  private final DubbingModule module;

  public DubbingModule_ProvideActivityFactory(DubbingModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Activity get() {  
    Activity provided = module.provideActivity();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Activity> create(DubbingModule module) {  
    return new DubbingModule_ProvideActivityFactory(module);
  }
}
