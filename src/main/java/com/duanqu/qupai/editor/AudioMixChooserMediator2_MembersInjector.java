/*
 * Fills the injectable fields of an AudioMixChooserMediator2 through Dagger's MembersInjector
 * contract. The EditParticipant injector handles the inherited members first, then the two
 * providers supply the editor session and the asset repository client.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.asset.AssetRepositoryClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioMixChooserMediator2_MembersInjector
    implements MembersInjector<AudioMixChooserMediator2> {
  private final MembersInjector<EditParticipant> supertypeInjector;
  private final Provider<EditorSession> sessionProvider;
  private final Provider<AssetRepositoryClient> repoProvider;

  public AudioMixChooserMediator2_MembersInjector(
      MembersInjector<EditParticipant> supertypeInjector,
      Provider<EditorSession> sessionProvider,
      Provider<AssetRepositoryClient> repoProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert repoProvider != null;
    this.repoProvider = repoProvider;
  }

  @Override
  public void injectMembers(AudioMixChooserMediator2 instance) {
    // A null target fails here, before any injector or provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected before this class's fields, so inherited state is already in
    // place when _Session and _Repo are set.
    supertypeInjector.injectMembers(instance);
    // Each injection calls get() on its provider again; whether that returns a shared instance
    // depends on the provider's binding.
    instance._Session = sessionProvider.get();
    instance._Repo = repoProvider.get();
  }

  public static MembersInjector<AudioMixChooserMediator2> create(
      MembersInjector<EditParticipant> supertypeInjector,
      Provider<EditorSession> sessionProvider,
      Provider<AssetRepositoryClient> repoProvider) {
    return new AudioMixChooserMediator2_MembersInjector(
        supertypeInjector, sessionProvider, repoProvider);
  }
}
