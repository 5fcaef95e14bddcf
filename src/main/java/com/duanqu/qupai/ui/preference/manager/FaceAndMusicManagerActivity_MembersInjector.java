/*
 * Fills the injectable members of a FaceAndMusicManagerActivity. It first runs the BaseActivity
 * injector, then sets the activity's _Uris field from the ProviderUris provider.
 */
package com.duanqu.qupai.ui.preference.manager;

import com.duanqu.qupai.provider.ProviderUris;
import com.duanqu.qupai.ui.interfaces.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FaceAndMusicManagerActivity_MembersInjector implements MembersInjector<FaceAndMusicManagerActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<ProviderUris> _UrisProvider;

  public FaceAndMusicManagerActivity_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<ProviderUris> _UrisProvider) {
    // These checks run only when JVM assertions are enabled; otherwise a null argument is stored
    // and fails on the first injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert _UrisProvider != null;
    this._UrisProvider = _UrisProvider;
  }

  @Override
  public void injectMembers(FaceAndMusicManagerActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass injector runs first, so the inherited BaseActivity fields are set before this
    // subclass's own field.
    supertypeInjector.injectMembers(instance);
    // get() is called once per injected instance; whether instances share one ProviderUris is up
    // to the provider.
    instance._Uris = _UrisProvider.get();
  }

  public static MembersInjector<FaceAndMusicManagerActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<ProviderUris> _UrisProvider) {
    return new FaceAndMusicManagerActivity_MembersInjector(supertypeInjector, _UrisProvider);
  }
}
