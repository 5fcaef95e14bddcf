/*
 * Injects a LivePlayActivity with a LiveVideoPresenter and an MqttPresenter that this class does
 * not create but fetches from two other components given to the Builder. initialize wraps each of
 * those components in a small Factory, then builds a members injector from the two factories;
 * inject runs that injector on the given activity. Nothing is cached here, so whether repeated
 * injections share a presenter depends on what the other components return. build refuses to run
 * until a ModelModule, a LiveVideoComponent and an MqttComponent have all been set.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.modules.ModelModule;
import com.duanqu.qupai.presenter.LiveVideoPresenter;
import com.duanqu.qupai.presenter.MqttPresenter;
import com.duanqu.qupai.ui.live.LivePlayActivity;
import com.duanqu.qupai.ui.live.LivePlayActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class DaggerLivePlayComponent implements LivePlayComponent {
  private Provider<LiveVideoPresenter> getLiveVideoPresenterProvider;
  private Provider<MqttPresenter> getMqttPresenterProvider;
  private MembersInjector<LivePlayActivity> livePlayActivityMembersInjector;

  private DaggerLivePlayComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.getLiveVideoPresenterProvider = new Factory<LiveVideoPresenter>() {
      // The LiveVideoComponent is read from the builder once, when the factory is created, so
      // later changes to the builder do not reach this component.
      private final LiveVideoComponent liveVideoComponent = builder.liveVideoComponent;

      @Override
      public LiveVideoPresenter get() {
        LiveVideoPresenter provided = liveVideoComponent.getLiveVideoPresenter();
        // A null presenter from the other component becomes an immediate NullPointerException
        // here, instead of surfacing later as a null field in the activity.
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    this.getMqttPresenterProvider = new Factory<MqttPresenter>() {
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

    // noOp means nothing is injected for the activity's supertypes. Only the members this injector
    // knows are filled, from the two factories above, and each call to inject asks the other
    // components again.
    this.livePlayActivityMembersInjector = LivePlayActivity_MembersInjector.create(MembersInjectors.noOp(), getLiveVideoPresenterProvider, getMqttPresenterProvider);
  }

  @Override
  public void inject(LivePlayActivity livePlayActivity) {
    livePlayActivityMembersInjector.injectMembers(livePlayActivity);
  }

  public static final class Builder {
    private ModelModule modelModule;
    private LiveVideoComponent liveVideoComponent;
    private MqttComponent mqttComponent;

    private Builder() {
    }

    public LivePlayComponent build() {
      if (modelModule == null) {
        throw new IllegalStateException("modelModule must be set");
      }
      if (liveVideoComponent == null) {
        throw new IllegalStateException("liveVideoComponent must be set");
      }
      if (mqttComponent == null) {
        throw new IllegalStateException("mqttComponent must be set");
      }
      return new DaggerLivePlayComponent(this);
    }

    public Builder modelModule(ModelModule modelModule) {
      if (modelModule == null) {
        throw new NullPointerException("modelModule");
      }
      this.modelModule = modelModule;
      return this;
    }

    public Builder liveVideoComponent(LiveVideoComponent liveVideoComponent) {
      if (liveVideoComponent == null) {
        throw new NullPointerException("liveVideoComponent");
      }
      this.liveVideoComponent = liveVideoComponent;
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
