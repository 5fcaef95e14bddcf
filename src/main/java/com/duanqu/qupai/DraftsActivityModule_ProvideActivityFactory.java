package com.duanqu.qupai;

import android.app.Activity;

import dagger.internal.Factory;

/**
 * Calls DraftsActivityModule.provideActivity on every get().
 */
public final class DraftsActivityModule_ProvideActivityFactory implements Factory<Activity> {
  private final DraftsActivityModule module;

  public DraftsActivityModule_ProvideActivityFactory(DraftsActivityModule module) {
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

  public static Factory<Activity> create(DraftsActivityModule module) {
    return new DraftsActivityModule_ProvideActivityFactory(module);
  }
}
