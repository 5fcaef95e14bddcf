package com.duanqu.qupai.trim;

import android.content.Context;
import android.content.SharedPreferences;

import com.duanqu.qupai.widget.overlay.OverlayManager;

/**
 * Supplies the objects of one trim screen.
 */
public class TrimmerModule {

    private final VideoTrimActivity _Activity;

    public TrimmerModule(VideoTrimActivity activity) {
        _Activity = activity;
    }

    VideoTrimActivity provideActivity() {
        return _Activity;
    }

    OverlayManager provideOverlayManager(VideoTrimActivity activity) {
        return new OverlayManager(activity);
    }

    SharedPreferences getSharedPreferences() {
        return _Activity.getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }
}
