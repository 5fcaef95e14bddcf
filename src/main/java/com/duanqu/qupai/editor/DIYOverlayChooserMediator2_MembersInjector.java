/*
 * Fills the _Repo field of a DIYOverlayChooserMediator2 from an AssetRepositoryClient provider.
 * Each injectMembers call takes a value from the provider, and a null instance throws
 * NullPointerException. The create factory just wraps the provider.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.asset.AssetRepositoryClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DIYOverlayChooserMediator2_MembersInjector implements MembersInjector<DIYOverlayChooserMediator2> {
  private final Provider<AssetRepositoryClient> _RepoProvider;

  public DIYOverlayChooserMediator2_MembersInjector(Provider<AssetRepositoryClient> _RepoProvider) {
    // This check runs only when Java assertions are enabled.
    assert _RepoProvider != null;
    this._RepoProvider = _RepoProvider;
  }

  @Override
  public void injectMembers(DIYOverlayChooserMediator2 instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance._Repo = _RepoProvider.get();
  }

  public static MembersInjector<DIYOverlayChooserMediator2> create(
      Provider<AssetRepositoryClient> _RepoProvider) {
    return new DIYOverlayChooserMediator2_MembersInjector(_RepoProvider);
  }
}
