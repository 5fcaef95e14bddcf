/*
 * Fills the injected fields of a LivePlayActivity. injectMembers first hands the instance to the
 * injector for its LiveThemeActivity supertype, then sets the live-video and MQTT presenters from
 * their providers. The static create method is the factory that wires the three collaborators
 * together.
 */
package com.duanqu.qupai.ui.live;

import com.duanqu.qupai.presenter.LiveVideoPresenter;
import com.duanqu.qupai.presenter.MqttPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LivePlayActivity_MembersInjector implements MembersInjector<LivePlayActivity> {
  private final MembersInjector<LiveThemeActivity> supertypeInjector;
  private final Provider<LiveVideoPresenter> mLiveVideoPresenterProvider;
  private final Provider<MqttPresenter> mqttPresenterProvider;

  public LivePlayActivity_MembersInjector(MembersInjector<LiveThemeActivity> supertypeInjector,
      Provider<LiveVideoPresenter> mLiveVideoPresenterProvider,
      Provider<MqttPresenter> mqttPresenterProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null argument is stored
    // and fails later, on first use in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mLiveVideoPresenterProvider != null;
    this.mLiveVideoPresenterProvider = mLiveVideoPresenterProvider;
    assert mqttPresenterProvider != null;
    this.mqttPresenterProvider = mqttPresenterProvider;
  }

  @Override
  public void injectMembers(LivePlayActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype's fields are injected before this class's own fields, so inherited members are
    // set first.
    supertypeInjector.injectMembers(instance);
    // Each injection asks the provider afresh, so whether two activities share a presenter depends
    // on how that provider is bound.
    instance.mLiveVideoPresenter = mLiveVideoPresenterProvider.get();
    instance.mqttPresenter = mqttPresenterProvider.get();
  }

  public static MembersInjector<LivePlayActivity> create(
      MembersInjector<LiveThemeActivity> supertypeInjector,
      Provider<LiveVideoPresenter> mLiveVideoPresenterProvider,
      Provider<MqttPresenter> mqttPresenterProvider) {
    return new LivePlayActivity_MembersInjector(supertypeInjector, mLiveVideoPresenterProvider,
        mqttPresenterProvider);
  }
}
