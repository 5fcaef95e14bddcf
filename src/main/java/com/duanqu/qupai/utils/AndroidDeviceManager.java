package com.duanqu.qupai.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Device network state for uploads: the current APN name, and a listener told when the device
 * moves onto wifi, so that waiting uploads can go on. init must have run (the application does
 * it).
 */
public class AndroidDeviceManager {

    public interface WifiNetChangeUpload {
        void onWifiNetChangedUpload();
    }

    private static final AndroidDeviceManager INSTANCE = new AndroidDeviceManager();

    private Context _Context;
    private WifiNetChangeUpload _WifiListener;
    private boolean _OnWifi;
    private boolean _Registered;

    private final BroadcastReceiver _Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean onWifi = CommonDefine.getNetWorkState(context) == CommonDefine.NETWORN_WIFI;
            boolean changedToWifi = onWifi && !_OnWifi;
            _OnWifi = onWifi;
            if (changedToWifi && _WifiListener != null) {
                _WifiListener.onWifiNetChangedUpload();
            }
        }
    };

    public static AndroidDeviceManager Instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        _Context = context.getApplicationContext();
    }

    /**
     * The APN name of the current connection ("wifi" on wifi).
     */
    public String getAPN() {
        return CommonDefine.getAPN(_Context);
    }

    /**
     * Sets the one listener for the move onto wifi; null stops listening.
     */
    public void setWifiNetChangeUpload(WifiNetChangeUpload listener) {
        _WifiListener = listener;
        if (listener != null && !_Registered) {
            _OnWifi = CommonDefine.getNetWorkState(_Context) == CommonDefine.NETWORN_WIFI;
            _Context.registerReceiver(_Receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            _Registered = true;
        } else if (listener == null && _Registered) {
            _Context.unregisterReceiver(_Receiver);
            _Registered = false;
        }
    }
}
