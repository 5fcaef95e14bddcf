/*
 * Dagger factory that builds a new SoundProjectFactoryClient on every get call, each time taking
 * the repository from the supplied provider.
 */
package com.duanqu.qupai.orch.android;

import com.duanqu.qupai.asset.AssetRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SoundProjectFactoryClient_Factory implements Factory<SoundProjectFactoryClient> {
  private final Provider<AssetRepository> repoProvider;

  public SoundProjectFactoryClient_Factory(Provider<AssetRepository> repoProvider) {
    // The assert runs only when the JVM has assertions enabled; otherwise a null provider fails
    // later, inside get.
    assert repoProvider != null;
    this.repoProvider = repoProvider;
  }

  @Override
  public SoundProjectFactoryClient get() {
    return new SoundProjectFactoryClient(repoProvider.get());
  }

  public static Factory<SoundProjectFactoryClient> create(Provider<AssetRepository> repoProvider) {
    return new SoundProjectFactoryClient_Factory(repoProvider);  }

}
