/*
 * On each get, reads a view from its provider, hands it to the module's presenter method and
 * returns the result. A null result throws a NullPointerException. create builds this factory from
 * a module and a view provider.
 */
package com.duanqu.qupai.modules;

import com.duanqu.qupai.presenter.MqttPresenter;
import com.duanqu.qupai.ui.live.MqttView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MqttModule_ProvideMqttPresenterFactory implements Factory<MqttPresenter> {
  private final MqttModule module;
  private final Provider<MqttView> mqttViewProvider;

  public MqttModule_ProvideMqttPresenterFactory(
      MqttModule module, Provider<MqttView> mqttViewProvider) {  
    // These asserts run only when assertions are enabled, so otherwise a null may be stored and
    // fail later inside get.
    assert module != null;
    this.module = module;
    assert mqttViewProvider != null;
    this.mqttViewProvider = mqttViewProvider;
  }

  @Override
  public MqttPresenter get() {  
    MqttPresenter provided =
        module.provideMqttPresenter(mqttViewProvider.get());
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<MqttPresenter> create(
      MqttModule module, Provider<MqttView> mqttViewProvider) {  
    return new MqttModule_ProvideMqttPresenterFactory(module, mqttViewProvider);
  }
}
