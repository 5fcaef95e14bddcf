/*
 * Fills the injected members of a LiveThemeContentFragment: it runs the LiveThemeFragment injector
 * first, then sets mLiveThemePresenter from its provider.
 */
package com.duanqu.qupai.ui.live;

import com.duanqu.qupai.presenter.LiveThemeContentPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveThemeContentFragment_MembersInjector implements MembersInjector<LiveThemeContentFragment> {
  private final MembersInjector<LiveThemeFragment> supertypeInjector;
  private final Provider<LiveThemeContentPresenter> mLiveThemePresenterProvider;

  public LiveThemeContentFragment_MembersInjector(
      MembersInjector<LiveThemeFragment> supertypeInjector,
      Provider<LiveThemeContentPresenter> mLiveThemePresenterProvider) {
    // These asserts check the arguments only when assertions are enabled; otherwise a null
    // argument is stored as given.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mLiveThemePresenterProvider != null;
    this.mLiveThemePresenterProvider = mLiveThemePresenterProvider;
  }

  @Override
  public void injectMembers(LiveThemeContentFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The parent injector runs first, so inherited fields are set before the presenter is
    // assigned.
    supertypeInjector.injectMembers(instance);
    // Takes a fresh value from the provider for each injection.
    instance.mLiveThemePresenter = mLiveThemePresenterProvider.get();
  }

  public static MembersInjector<LiveThemeContentFragment> create(
      MembersInjector<LiveThemeFragment> supertypeInjector,
      Provider<LiveThemeContentPresenter> mLiveThemePresenterProvider) {
    return new LiveThemeContentFragment_MembersInjector(
        supertypeInjector, mLiveThemePresenterProvider);
  }
}
