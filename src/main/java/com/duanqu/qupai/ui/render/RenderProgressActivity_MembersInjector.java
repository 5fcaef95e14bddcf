/*
 * Fills in a RenderProgressActivity's session field: the supertype injector runs first, then the
 * activity's _Session is set from the session provider. A null activity is rejected up front with
 * a NullPointerException. The value written is whatever the provider returns, so a scoped provider
 * gives every injected activity the same session.
 */
package com.duanqu.qupai.ui.render;

import android.app.Activity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RenderProgressActivity_MembersInjector implements MembersInjector<RenderProgressActivity> {
  private final MembersInjector<Activity> supertypeInjector;
  private final Provider<RenderSession> _SessionProvider;

  public RenderProgressActivity_MembersInjector(MembersInjector<Activity> supertypeInjector, Provider<RenderSession> _SessionProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert _SessionProvider != null;
    this._SessionProvider = _SessionProvider;
  }

  @Override
  public void injectMembers(RenderProgressActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Writes the field directly, so re-injecting an activity overwrites any session it already
    // held.
    instance._Session = _SessionProvider.get();
  }

  public static MembersInjector<RenderProgressActivity> create(MembersInjector<Activity> supertypeInjector, Provider<RenderSession> _SessionProvider) {  
    return new RenderProgressActivity_MembersInjector(supertypeInjector, _SessionProvider);
  }
}
