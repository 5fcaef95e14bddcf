/*
 * Supplies a Tracker for an activity by asking the given VideoSessionClient to create it.
 */
package com.duanqu.qupai.tracking;

import android.app.Activity;

import com.duanqu.qupai.engine.session.VideoSessionClient;

public class ActivityTrackerModule {

    public ActivityTrackerModule() {}

    public Tracker provide(VideoSessionClient client, Activity activity) {
        return client.createTracker(activity);
    }
}
