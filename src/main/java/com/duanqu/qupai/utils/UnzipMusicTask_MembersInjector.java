package com.duanqu.qupai.utils;

import com.duanqu.qupai.provider.ProviderUris;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UnzipMusicTask_MembersInjector implements MembersInjector<UnzipMusicTask> {
  private final MembersInjector<UnzipMusicTask> supertypeInjector;
  private final Provider<ProviderUris> _UrisProvider;

  public UnzipMusicTask_MembersInjector(
      MembersInjector<UnzipMusicTask> supertypeInjector,
      Provider<ProviderUris> _UrisProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert _UrisProvider != null;
    this._UrisProvider = _UrisProvider;
  }

  @Override
  public void injectMembers(UnzipMusicTask instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance._Uris = _UrisProvider.get();
  }

  public static MembersInjector<UnzipMusicTask> create(
      MembersInjector<UnzipMusicTask> supertypeInjector,
      Provider<ProviderUris> _UrisProvider) {
    return new UnzipMusicTask_MembersInjector(supertypeInjector, _UrisProvider);
  }
}
