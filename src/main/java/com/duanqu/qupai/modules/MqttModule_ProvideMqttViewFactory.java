package com.duanqu.qupai.modules;

import com.duanqu.qupai.ui.live.MqttView;

import dagger.internal.Factory;

/**
 * Calls MqttModule.provideMqttView on every get().
 */
public final class MqttModule_ProvideMqttViewFactory implements Factory<MqttView> {
  private final MqttModule module;

  public MqttModule_ProvideMqttViewFactory(MqttModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MqttView get() {
    MqttView provided = module.provideMqttView();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<MqttView> create(MqttModule module) {
    return new MqttModule_ProvideMqttViewFactory(module);
  }
}
