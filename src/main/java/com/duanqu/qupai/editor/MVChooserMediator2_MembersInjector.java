/*
 * Fills the injectable fields of an MVChooserMediator2 for Dagger. The EditParticipant injector
 * handles the inherited fields first. Then the editor session and the asset repository client are
 * taken from their providers and written straight into the instance's fields. The static create
 * method only wraps the constructor.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.asset.AssetRepositoryClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MVChooserMediator2_MembersInjector implements MembersInjector<MVChooserMediator2> {
  private final MembersInjector<EditParticipant> supertypeInjector;
  private final Provider<EditorSession> sessionProvider;
  private final Provider<AssetRepositoryClient> providerProvider;

  public MVChooserMediator2_MembersInjector(
      MembersInjector<EditParticipant> supertypeInjector,
      Provider<EditorSession> sessionProvider,
      Provider<AssetRepositoryClient> providerProvider) {
    // These asserts only run when JVM assertions are enabled; otherwise a null provider is stored
    // and fails only once injectMembers calls it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert providerProvider != null;
    this.providerProvider = providerProvider;
  }

  @Override
  public void injectMembers(MVChooserMediator2 instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass injector must run before the subclass fields are assigned, so inherited
    // members are ready first.
    supertypeInjector.injectMembers(instance);
    // Each call asks the providers again, so a second injection may assign new objects, depending
    // on how the providers are scoped.
    instance._Session = sessionProvider.get();
    instance.provider = providerProvider.get();
  }

  public static MembersInjector<MVChooserMediator2> create(
      MembersInjector<EditParticipant> supertypeInjector,
      Provider<EditorSession> sessionProvider,
      Provider<AssetRepositoryClient> providerProvider) {
    return new MVChooserMediator2_MembersInjector(
        supertypeInjector, sessionProvider, providerProvider);
  }
}
