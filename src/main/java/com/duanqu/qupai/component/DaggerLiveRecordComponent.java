/*
 * Injects a LiveRecordActivity with an MqttPresenter taken from an outside MqttComponent and a
 * LiveRecordPresenter built locally from a LiveRecordModule. In the local chain, the helper and
 * the view feed the presenter, and each is wrapped in ScopedProvider, so one component instance
 * keeps one helper, one view and one presenter however many times inject is called. The
 * MqttPresenter, by contrast, is fetched from the MqttComponent on every injection. build needs
 * both the module and the MqttComponent.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.modules.LiveRecordModule;
import com.duanqu.qupai.modules.LiveRecordModule_ProvideLiveRecordHelperFactory;
import com.duanqu.qupai.modules.LiveRecordModule_ProvideLiveRecordPresenterFactory;
import com.duanqu.qupai.modules.LiveRecordModule_ProvideLiveRecordViewFactory;
import com.duanqu.qupai.presenter.LiveRecordPresenter;
import com.duanqu.qupai.presenter.MqttPresenter;
import com.duanqu.qupai.ui.live.LiveRecordActivity;
import com.duanqu.qupai.ui.live.LiveRecordActivity_MembersInjector;
import com.duanqu.qupai.ui.live.LiveRecordHelper;
import com.duanqu.qupai.ui.live.LiveRecordView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class DaggerLiveRecordComponent implements LiveRecordComponent {
  private Provider<MqttPresenter> getMqttPresenterProvider;
  private Provider<LiveRecordHelper> provideLiveRecordHelperProvider;
  private Provider<LiveRecordView> provideLiveRecordViewProvider;
  private Provider<LiveRecordPresenter> provideLiveRecordPresenterProvider;
  private MembersInjector<LiveRecordActivity> liveRecordActivityMembersInjector;

  private DaggerLiveRecordComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.getMqttPresenterProvider = new Factory<MqttPresenter>() {
      // The MqttComponent is captured when the factory is created; get asks it each time and
      // rejects a null result with NullPointerException.
      private final MqttComponent mqttComponent = builder.mqttComponent;

      @Override
      public MqttPresenter get() {
        MqttPresenter provided = mqttComponent.getMqttPresenter();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    this.provideLiveRecordHelperProvider = ScopedProvider.create(LiveRecordModule_ProvideLiveRecordHelperFactory.create(builder.liveRecordModule));

    this.provideLiveRecordViewProvider = ScopedProvider.create(LiveRecordModule_ProvideLiveRecordViewFactory.create(builder.liveRecordModule));

    // The helper and view providers are passed in as providers, so they must be assigned above
    // this line or the presenter factory would receive null.
    this.provideLiveRecordPresenterProvider = ScopedProvider.create(LiveRecordModule_ProvideLiveRecordPresenterFactory.create(builder.liveRecordModule, provideLiveRecordHelperProvider, provideLiveRecordViewProvider));

    // This injector captures both the MQTT and the presenter providers, so it is built last; noOp
    // leaves the activity's supertypes untouched.
    this.liveRecordActivityMembersInjector = LiveRecordActivity_MembersInjector.create(MembersInjectors.noOp(), getMqttPresenterProvider, provideLiveRecordPresenterProvider);
  }

  @Override
  public void inject(LiveRecordActivity liveRecordActivity) {
    liveRecordActivityMembersInjector.injectMembers(liveRecordActivity);
  }

  public static final class Builder {
    private LiveRecordModule liveRecordModule;
    private MqttComponent mqttComponent;

    private Builder() {
    }

    public LiveRecordComponent build() {
      // Checking here turns a forgotten setter call into an IllegalStateException at build time
      // rather than a NullPointerException during injection.
      if (liveRecordModule == null) {
        throw new IllegalStateException("liveRecordModule must be set");
      }
      if (mqttComponent == null) {
        throw new IllegalStateException("mqttComponent must be set");
      }
      return new DaggerLiveRecordComponent(this);
    }

    public Builder liveRecordModule(LiveRecordModule liveRecordModule) {
      if (liveRecordModule == null) {
        throw new NullPointerException("liveRecordModule");
      }
      this.liveRecordModule = liveRecordModule;
      return this;
    }

    public Builder mqttComponent(MqttComponent mqttComponent) {
      if (mqttComponent == null) {
        throw new NullPointerException("mqttComponent");
      }
      this.mqttComponent = mqttComponent;
      return this;
    }
  }
}
