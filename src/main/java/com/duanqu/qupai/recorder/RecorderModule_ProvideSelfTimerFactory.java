/*
 * Dagger factory for the self-timer. Each get resolves the session and recorder prefs through
 * their providers and asks RecorderModule.provideSelfTimer for a new model. It throws
 * NullPointerException if the module returns null.
 */
package com.duanqu.qupai.recorder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecorderModule_ProvideSelfTimerFactory implements Factory<SelfTimerModel> {
  private final RecorderModule module;
  private final Provider<RecorderSession> sessionProvider;
  private final Provider<RecorderPrefs> prefsProvider;

  public RecorderModule_ProvideSelfTimerFactory(RecorderModule module, Provider<RecorderSession> sessionProvider, Provider<RecorderPrefs> prefsProvider) {  
    assert module != null;
    this.module = module;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SelfTimerModel get() {  
    // The session is passed before the prefs, matching the module method's parameters. Whether the
    // session instance is shared depends on its provider, not on this factory.
    SelfTimerModel provided = module.provideSelfTimer(sessionProvider.get(), prefsProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SelfTimerModel> create(RecorderModule module, Provider<RecorderSession> sessionProvider, Provider<RecorderPrefs> prefsProvider) {  
    return new RecorderModule_ProvideSelfTimerFactory(module, sessionProvider, prefsProvider);
  }
}
