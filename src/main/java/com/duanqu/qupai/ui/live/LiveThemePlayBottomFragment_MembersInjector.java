/*
 * Fills the injectable fields of LiveThemePlayBottomFragment. It first runs the LiveThemeFragment
 * injector so the inherited fields are set, then stores a presenter taken from its provider.
 * create is the factory that pairs the two dependencies.
 */
package com.duanqu.qupai.ui.live;

import com.duanqu.qupai.presenter.LiveThemePlayPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveThemePlayBottomFragment_MembersInjector implements MembersInjector<LiveThemePlayBottomFragment> {
  private final MembersInjector<LiveThemeFragment> supertypeInjector;
  private final Provider<LiveThemePlayPresenter> mLiveThemePlayPresenterProvider;

  public LiveThemePlayBottomFragment_MembersInjector(
      MembersInjector<LiveThemeFragment> supertypeInjector, 
      Provider<LiveThemePlayPresenter> mLiveThemePlayPresenterProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null dependency shows up
    // at injection time.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mLiveThemePlayPresenterProvider != null;
    this.mLiveThemePlayPresenterProvider = mLiveThemePlayPresenterProvider;
  }

  @Override
  public void injectMembers(LiveThemePlayBottomFragment instance) {
    // Rejects a null target up front instead of failing inside the supertype injector.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mLiveThemePlayPresenter = mLiveThemePlayPresenterProvider.get();
  }

  public static MembersInjector<LiveThemePlayBottomFragment> create(
      MembersInjector<LiveThemeFragment> supertypeInjector, 
      Provider<LiveThemePlayPresenter> mLiveThemePlayPresenterProvider) {
    return new LiveThemePlayBottomFragment_MembersInjector(supertypeInjector, mLiveThemePlayPresenterProvider);
  }
}
