/*
 * Turns location fixes and timeouts from AMapLocationManager into a single LocationListener call
 * that carries a description and float coordinates. initLocation must run before onStop, because
 * onStop uses the manager that initLocation creates. On a timeout the listener gets a null
 * description and 999 for both coordinates.
 */
package com.duanqu.qupai.ui.live;

import android.content.Context;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.duanqu.qupai.utils.AMapLocationManager;

public class LocationMeditor implements AMapLocationManager.AMapLocationCallback{
    private AMapLocationManager mAMapLocManager = null;
    private Double geoLng;
    private Double geoLat;
    private LocationListener mListener;

    public void setLocationListener(LocationListener locType) {
        this.mListener = locType;
    }

    public interface LocationListener {
        void locationInfo(String descrip, float lat, float lng);
    }
    /**
     * Passes this object to the manager as its callback, so onLocationChanged and
     * onLocationTimeOut run once init has started location.
     */
    public void initLocation(Context context) {
        mAMapLocManager = new AMapLocationManager(this);
        mAMapLocManager.init(context);
    }

    public void onStop() {
        mAMapLocManager.stopLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            String locationDescript = null;

            // The coordinates are kept as boxed Double fields, then narrowed to float when
            // reported, which keeps only about seven significant digits.
            geoLat = aMapLocation.getLatitude();
            geoLng = aMapLocation.getLongitude();
            Bundle locBundle = aMapLocation.getExtras();
            if (locBundle != null) {
                // The description comes from the "desc" key of the extras and stays null when
                // there are no extras.
                locationDescript = locBundle.getString("desc");
            }
            if (mListener != null) {
                mListener.locationInfo(locationDescript, geoLat.floatValue(), geoLng.floatValue());
            }
        }
    }

    @Override
    public void onLocationTimeOut() {
        if (mListener != null){
            // A timeout sends the fixed pair 999, 999 and no description.
            mListener.locationInfo(null, 999 , 999);
        }
    }

}
