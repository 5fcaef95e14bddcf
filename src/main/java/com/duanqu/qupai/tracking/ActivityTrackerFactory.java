package com.duanqu.qupai.tracking;

import android.app.Activity;

/**
 * Makes the tracker for one activity.
 */
public abstract class ActivityTrackerFactory<T extends Tracker> {

    public abstract T newInstance(Activity activity);
}
