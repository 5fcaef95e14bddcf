/*
 * Builds a new tracker implementation for the given activity; newInstance delegates to create, so
 * each call returns a fresh tracker.
 */
package com.duanqu.qupai.tracking;

import android.app.Activity;

public final class UmengTrackerImplFactory extends ActivityTrackerFactory<UmengTrackerImpl> {

    public UmengTrackerImpl create(Activity activity) {
        return new UmengTrackerImpl(activity);
    }


    @Override
    public UmengTrackerImpl newInstance(Activity activity) {
        return create(activity);
    }
}
