/*
 * Requests a single low-power location fix with address lookup from the AMap location client and
 * reports either the fix or a 12-second timeout to a caller-supplied callback. The constructor
 * stores the callback, and init builds and starts a fresh client, then posts a delayed timeout
 * message to the handler. When a fix arrives, onLocationChanged cancels that message and forwards
 * the result. If the message fires first, the handler calls stopLocation, which stops and destroys
 * the client and clears the timeout, then notifies onLocationTimeOut.
 */
package com.duanqu.qupai.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class AMapLocationManager implements AMapLocationListener {
    //声明mLocationOption对象
    public AMapLocationClientOption mAMapLocationOption = null;
    //声明定位回调监听器
    private AMapLocationCallback mAMapLocationCallback;

    /**
     * The callback must not be null, because both the fix path and the timeout path call it
     * directly.
     */
    public AMapLocationManager(AMapLocationCallback mAMapLocationCallback) {
        this.mAMapLocationCallback = mAMapLocationCallback;
    }

    //声明AMapLocationClient类对象
    private AMapLocationClient mAMapLocationClient = null;

    public void init(Context context) {
        mAMapLocationClient = new AMapLocationClient(context);
        mAMapLocationClient.setLocationListener(this);

        //设置定位参数
        mAMapLocationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式Battery_Saving
        mAMapLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mAMapLocationOption.setNeedAddress(true);
        // Asks the client for one fix rather than periodic updates, so the callback normally sees
        // a single onLocationChanged per init.
        mAMapLocationOption.setOnceLocation(true);
        mAMapLocationOption.setWifiActiveScan(true);

        //给定位客户端对象设置定位参数
        mAMapLocationClient.setLocationOption(mAMapLocationOption);
        //启动定位
        mAMapLocationClient.startLocation();
        // Arms the 12000 ms timeout after starting the client; a fix arriving sooner removes the
        // message in onLocationChanged before it can fire.
        handler.sendEmptyMessageDelayed(LOCATION_OVERTIME, 12000);
    }

    /**
     * Can be called before init: a null client is skipped and only the pending timeout message is
     * removed.
     */
    public void stopLocation() {
        Log.d("onLocationChanged", "stopLocation");
        if (null != mAMapLocationClient) {
            mAMapLocationClient.stopLocation();
            // Releases the client; a later init builds a new AMapLocationClient, so restarting
            // needs no extra reset.
            mAMapLocationClient.onDestroy();
        }
        handler.removeMessages(LOCATION_OVERTIME);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        //高德地图定位回调
        Log.d("onLocationChanged", "onLocationChanged");
        // Cancels the timeout first, so a fix that arrives in time does not also produce an
        // onLocationTimeOut call.
        handler.removeMessages(LOCATION_OVERTIME);
        mAMapLocationCallback.onLocationChanged(aMapLocation);
    }

    /**
     * The Message.what code that marks the timeout; only this handler posts or checks it.
     */
    private static final int LOCATION_OVERTIME = 16;

    /**
     * A Handler built without a Looper binds to the thread that creates this manager, so the
     * timeout callback runs on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOCATION_OVERTIME:
                    // Stops and destroys the client before notifying, and stopLocation also clears
                    // any timeout message still queued.
                    stopLocation();
                    mAMapLocationCallback.onLocationTimeOut();
                    break;
            }
        }

    };

    /**
     * Implementers get either a location result, which may carry an AMap error code, or a timeout
     * notice.
     */
    public interface AMapLocationCallback {
        void onLocationChanged(AMapLocation aMapLocation);

        void onLocationTimeOut();
    }
}
