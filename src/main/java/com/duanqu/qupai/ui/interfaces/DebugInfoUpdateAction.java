/*
 * Receives debug readouts for a live session: user and live ids, network type, buffer size, camera
 * and playback resolutions and battery level.
 */
package com.duanqu.qupai.ui.interfaces;

public interface DebugInfoUpdateAction {

    void updateUid(long uid);

    void updateLiveId(long liveId);

    void updateNetworkType(String type);

    void updateBufferSize(int time);

    void updateCameraResolution(int width, int height);

    void updatePlayResolution(int width,int height);

    void updateBatteryLevel(float battery);
}
