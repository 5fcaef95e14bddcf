/*
 * Factory for Umeng trackers. The Activity form returns a UmengTrackerImpl. The deprecated Context
 * form returns this class, which only sends events with its context.
 */
package com.duanqu.qupai.tracking;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengTrackingAgent extends Tracker {

    public static UmengTrackerImpl getInstance(Activity activity) {
        return new UmengTrackerImpl(activity);
    }

    /**
     * An argument whose static type is Activity selects the more specific overload above, so only
     * plain Context arguments reach here.
     */
    @Deprecated
    public static UmengTrackingAgent getInstance(Context context) {
        return new UmengTrackingAgent(context);
    }

    private final Context _Context;

    private UmengTrackingAgent(Context context) {
        this._Context = context;
    }

    public void sendEvent(String event) {
        MobclickAgent.onEvent(_Context, event);
    }
}
