package com.duanqu.qupai.photo;

import android.content.SharedPreferences;
import com.duanqu.qupai.recorder.RecorderPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Wraps the shared preferences in a new RecorderPrefs on every get().
 */
public final class PhotoModule_ProvideRecorderPrefsFactory implements Factory<RecorderPrefs> {
  private final PhotoModule module;
  private final Provider<SharedPreferences> prefsProvider;

  public PhotoModule_ProvideRecorderPrefsFactory(PhotoModule module, Provider<SharedPreferences> prefsProvider) {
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

  public static Factory<RecorderPrefs> create(PhotoModule module, Provider<SharedPreferences> prefsProvider) {
    return new PhotoModule_ProvideRecorderPrefsFactory(module, prefsProvider);
  }
}
