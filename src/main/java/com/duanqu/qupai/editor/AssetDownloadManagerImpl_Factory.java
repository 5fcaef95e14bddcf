/*
 * Dagger factory that builds an AssetDownloadManagerImpl from the AssetRepository supplied by the
 * injected provider.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.asset.AssetRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AssetDownloadManagerImpl_Factory implements Factory<AssetDownloadManagerImpl> {
  private final Provider<AssetRepository> repoProvider;

  public AssetDownloadManagerImpl_Factory(Provider<AssetRepository> repoProvider) {  
    assert repoProvider != null;
    this.repoProvider = repoProvider;
  }

  @Override
  public AssetDownloadManagerImpl get() {  
    // Each call constructs a new manager and asks the provider for the repository at that moment,
    // so the factory itself caches nothing.
    return new AssetDownloadManagerImpl(repoProvider.get());
  }

  public static Factory<AssetDownloadManagerImpl> create(Provider<AssetRepository> repoProvider) {  
    return new AssetDownloadManagerImpl_Factory(repoProvider);
  }
}
