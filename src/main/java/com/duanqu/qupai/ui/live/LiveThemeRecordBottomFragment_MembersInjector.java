/*
 * Fills the injectable fields of LiveThemeRecordBottomFragment. The LiveThemeFragment injector
 * runs first for the inherited fields, then both presenter fields are assigned from one provider.
 * Each field gets its own get() call, so whether they hold the same object depends on how the
 * provider is scoped.
 */
package com.duanqu.qupai.ui.live;

import com.duanqu.qupai.presenter.LiveThemeRecordPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveThemeRecordBottomFragment_MembersInjector implements MembersInjector<LiveThemeRecordBottomFragment> {
  private final MembersInjector<LiveThemeFragment> supertypeInjector;
  private final Provider<LiveThemeRecordPresenter> getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider;

  public LiveThemeRecordBottomFragment_MembersInjector(
      MembersInjector<LiveThemeFragment> supertypeInjector, 
      Provider<LiveThemeRecordPresenter> getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider) {
    // Checked only when Java assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider != null;
    this.getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider = getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider;
  }

  @Override
  public void injectMembers(LiveThemeRecordBottomFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields are injected before the subclass fields, following the class hierarchy from
    // parent to child.
    supertypeInjector.injectMembers(instance);
    instance.getmLiveThemeRecordPresenter = getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider.get();
    instance.mLiveThemeRecordPresenter = getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider.get();
  }

  public static MembersInjector<LiveThemeRecordBottomFragment> create(
      MembersInjector<LiveThemeFragment> supertypeInjector, 
      Provider<LiveThemeRecordPresenter> getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider) {
    return new LiveThemeRecordBottomFragment_MembersInjector(supertypeInjector, getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider);
  }
}
