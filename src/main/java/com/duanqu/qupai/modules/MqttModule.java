/*
 * Dagger module for MQTT. It exposes the view given to its constructor and builds an
 * MqttPresenterImpl from the view Dagger resolves for MqttView.
 */
package com.duanqu.qupai.modules;

import com.duanqu.qupai.presenter.MqttPresenter;
import com.duanqu.qupai.presenter.impl.MqttPresenterImpl;
import com.duanqu.qupai.ui.live.MqttView;

import dagger.Module;
import dagger.Provides;

/**
 * 默认该类名就是X+Module ;
 * 提供一些类 作为 Dagger的提供者 ;
 */
@Module
public class MqttModule {

    private MqttView mMqttView ;

    public MqttModule(MqttView mqttView) {
        this.mMqttView = mqttView;
    }

    public @Provides
    MqttView provideMqttView() {
        return mMqttView ;
    }

    public @Provides
    MqttPresenter provideMqttPresenter(MqttView mqttView ) {
        // Creates a new presenter on each call; the module itself holds only the view.
        return new MqttPresenterImpl(mqttView);
    }

}
