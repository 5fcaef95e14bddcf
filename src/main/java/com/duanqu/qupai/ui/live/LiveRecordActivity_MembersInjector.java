/*
 * Injects a LiveRecordActivity in two stages: the LiveThemeActivity injector first fills the
 * inherited fields, then the activity's MQTT presenter and record presenter are set from their
 * providers. Instances come from the static create factory, which hands all three dependencies to
 * the constructor.
 */
package com.duanqu.qupai.ui.live;

import com.duanqu.qupai.presenter.LiveRecordPresenter;
import com.duanqu.qupai.presenter.MqttPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveRecordActivity_MembersInjector implements MembersInjector<LiveRecordActivity> {
    /**
     * The asserts only run when Java assertions are enabled. Otherwise a null argument is stored
     * as is and fails later, when injectMembers dereferences it.
     */
    public LiveRecordActivity_MembersInjector(MembersInjector<LiveThemeActivity> supertypeInjector, Provider<MqttPresenter> mqttPresenterProvider, Provider<LiveRecordPresenter> mRecordPresenterProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert mqttPresenterProvider != null;
        this.mqttPresenterProvider = mqttPresenterProvider;
        assert mRecordPresenterProvider != null;
        this.mRecordPresenterProvider = mRecordPresenterProvider;
    }

    @Override
    public void injectMembers(LiveRecordActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The superclass fields are injected before this class's own fields, so the inherited
        // members are already set by the time the presenters are assigned.
        supertypeInjector.injectMembers(instance);
        instance.mqttPresenter = mqttPresenterProvider.get();
        instance.mRecordPresenter = mRecordPresenterProvider.get();
    }

    private final MembersInjector<LiveThemeActivity> supertypeInjector;
    private final Provider<MqttPresenter> mqttPresenterProvider;
    private final Provider<LiveRecordPresenter> mRecordPresenterProvider;

    public static MembersInjector<LiveRecordActivity> create(MembersInjector<LiveThemeActivity> supertypeInjector, Provider<MqttPresenter> mqttPresenterProvider, Provider<LiveRecordPresenter> mRecordPresenterProvider) {
        return new LiveRecordActivity_MembersInjector(supertypeInjector, mqttPresenterProvider, mRecordPresenterProvider);
    }
}
