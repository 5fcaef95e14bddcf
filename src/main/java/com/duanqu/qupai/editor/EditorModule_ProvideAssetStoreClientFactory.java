/*
 * Builds an AssetRepositoryClient on each get call by passing the repository that the Provider
 * returns at that moment to the module. Nothing is cached, so each call yields a new client. A
 * null result raises NullPointerException instead of being passed on.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditorModule_ProvideAssetStoreClientFactory implements Factory<AssetRepositoryClient> {
  private final EditorModule module;
  private final Provider<AssetRepository> repoProvider;

  public EditorModule_ProvideAssetStoreClientFactory(EditorModule module, Provider<AssetRepository> repoProvider) {
    // These asserts run only with assertions enabled; otherwise a null argument is stored and
    // fails later, in get.
    assert module != null;
    this.module = module;
    assert repoProvider != null;
    this.repoProvider = repoProvider;
  }

  @Override
  public AssetRepositoryClient get() {
    AssetRepositoryClient provided = module.provideAssetStoreClient(repoProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AssetRepositoryClient> create(EditorModule module, Provider<AssetRepository> repoProvider) {    return new EditorModule_ProvideAssetStoreClientFactory(module, repoProvider);
  }
}
