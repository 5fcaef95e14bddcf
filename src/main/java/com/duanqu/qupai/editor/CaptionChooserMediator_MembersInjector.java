/*
 * Fills the injected _Repo field of a CaptionChooserMediator from a provider, taking a value from
 * it on each injectMembers call. A null instance throws NullPointerException, and create simply
 * wraps the provider.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.asset.AssetRepositoryClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CaptionChooserMediator_MembersInjector implements MembersInjector<CaptionChooserMediator> {
  private final Provider<AssetRepositoryClient> _RepoProvider;

  public CaptionChooserMediator_MembersInjector(Provider<AssetRepositoryClient> _RepoProvider) {
    // This check runs only when Java assertions are enabled.
    assert _RepoProvider != null;
    this._RepoProvider = _RepoProvider;
  }

  @Override
  public void injectMembers(CaptionChooserMediator instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance._Repo = _RepoProvider.get();
  }

  public static MembersInjector<CaptionChooserMediator> create(
      Provider<AssetRepositoryClient> _RepoProvider) {
    return new CaptionChooserMediator_MembersInjector(_RepoProvider);
  }
}
