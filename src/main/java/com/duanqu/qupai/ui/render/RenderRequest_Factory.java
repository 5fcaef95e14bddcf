/*
 * Dagger factory that builds a new RenderRequest from intentProvider's Intent on every get call.
 * The static create method builds the factory.
 */
package com.duanqu.qupai.ui.render;

import android.content.Intent;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RenderRequest_Factory implements Factory<RenderRequest> {
  private final Provider<Intent> intentProvider;

  public RenderRequest_Factory(Provider<Intent> intentProvider) {  
    assert intentProvider != null;
    this.intentProvider = intentProvider;
  }

  @Override
  public RenderRequest get() {  
    // A new instance is created on each call, with no caching.
    return new RenderRequest(intentProvider.get());
  }

  public static Factory<RenderRequest> create(Provider<Intent> intentProvider) {  
    return new RenderRequest_Factory(intentProvider);
  }
}
