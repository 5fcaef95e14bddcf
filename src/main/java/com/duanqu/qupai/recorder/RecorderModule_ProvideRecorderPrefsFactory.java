package com.duanqu.qupai.recorder;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Wraps the shared preferences in a new RecorderPrefs on every get().
 */
public final class RecorderModule_ProvideRecorderPrefsFactory implements Factory<RecorderPrefs> {
  private final RecorderModule module;
  private final Provider<SharedPreferences> prefsProvider;

  public RecorderModule_ProvideRecorderPrefsFactory(RecorderModule module, Provider<SharedPreferences> prefsProvider) {
    assert module != null;
    this.module = module;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public RecorderPrefs get() {
    RecorderPrefs provided = module.provideRecorderPrefs(prefsProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RecorderPrefs> create(RecorderModule module, Provider<SharedPreferences> prefsProvider) {
    return new RecorderModule_ProvideRecorderPrefsFactory(module, prefsProvider);
  }
}
