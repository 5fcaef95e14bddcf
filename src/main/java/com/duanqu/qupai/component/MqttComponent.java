/*
 * Declares one accessor through which callers obtain the MqttPresenter instance.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.presenter.MqttPresenter;

public interface MqttComponent {
    MqttPresenter getMqttPresenter();
}
