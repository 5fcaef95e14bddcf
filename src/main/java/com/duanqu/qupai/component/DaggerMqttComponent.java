/*
 * Builds MqttPresenter objects from an MqttModule and feeds each one an MqttView from the same
 * module. Neither provider is scoped, so each getMqttPresenter call asks the module again for a
 * view and a presenter. The play and record components above take an MqttComponent and call
 * getMqttPresenter through their own factories, so how many presenters exist depends on how often
 * they inject.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.modules.MqttModule;
import com.duanqu.qupai.modules.MqttModule_ProvideMqttPresenterFactory;
import com.duanqu.qupai.modules.MqttModule_ProvideMqttViewFactory;
import com.duanqu.qupai.presenter.MqttPresenter;
import com.duanqu.qupai.ui.live.MqttView;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class DaggerMqttComponent implements MqttComponent {
  private Provider<MqttView> provideMqttViewProvider;
  private Provider<MqttPresenter> provideMqttPresenterProvider;

  private DaggerMqttComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.provideMqttViewProvider = MqttModule_ProvideMqttViewFactory.create(builder.mqttModule);

    // This is passed the view provider rather than a view, so the view provider must be assigned
    // first.
    this.provideMqttPresenterProvider = MqttModule_ProvideMqttPresenterFactory.create(builder.mqttModule, provideMqttViewProvider);
  }

  @Override
  public MqttPresenter getMqttPresenter() {
    return provideMqttPresenterProvider.get();
  }

  public static final class Builder {
    private MqttModule mqttModule;

    private Builder() {
    }

    public MqttComponent build() {
      if (mqttModule == null) {
        throw new IllegalStateException("mqttModule must be set");
      }
      return new DaggerMqttComponent(this);
    }

    public Builder mqttModule(MqttModule mqttModule) {
      if (mqttModule == null) {
        throw new NullPointerException("mqttModule");
      }
      this.mqttModule = mqttModule;
      return this;
    }
  }
}
