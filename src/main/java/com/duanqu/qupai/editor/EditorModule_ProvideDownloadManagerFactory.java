/*
 * Supplies the DownloadManager on each get call by fetching the AssetRepository from its Provider
 * and asking the module for that repository's download manager. Unlike the asset client factory,
 * it does no null check, so a null manager is returned as is.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.DownloadManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditorModule_ProvideDownloadManagerFactory implements Factory<DownloadManager> {
  private final EditorModule module;
  private final Provider<AssetRepository> repoProvider;

  public EditorModule_ProvideDownloadManagerFactory(EditorModule module, Provider<AssetRepository> repoProvider) {
    assert module != null;
    this.module = module;
    assert repoProvider != null;
    this.repoProvider = repoProvider;
  }

  @Override
  public DownloadManager get() {
    return module.provideDownloadManager(repoProvider.get());
  }

  public static Factory<DownloadManager> create(EditorModule module, Provider<AssetRepository> repoProvider) {    return new EditorModule_ProvideDownloadManagerFactory(module, repoProvider);
  }
}
