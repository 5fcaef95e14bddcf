/*
 * View callbacks, on top of BaseView, that report whether a connection was created or failed.
 */
package com.duanqu.qupai.ui.live;

public interface MqttView extends BaseView {
    void onConnectCreated();

    void onConnectFailed();
}
