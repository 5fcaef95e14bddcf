package com.duanqu.qupai.trim;

import android.content.SharedPreferences;

import com.duanqu.qupai.tutorial.TrimTutorial;
import com.duanqu.qupai.widget.overlay.OverlayManager;

/**
 * Shows the trim tips once each, the first time the trim screen opens, and takes them away on the
 * next touch.
 */
class TrimmerTracker {

    private final VideoTrimActivity _Activity;
    private final OverlayManager _OverlayManager;
    private final SharedPreferences _Prefs;
    private final TrimTutorial _Tutorial;

    TrimmerTracker(VideoTrimActivity activity, OverlayManager overlay_manager, SharedPreferences prefs) {
        _Activity = activity;
        _OverlayManager = overlay_manager;
        _Prefs = prefs;
        _Tutorial = TrimTutorial.getInstance(activity);
    }

    void onStart() {
        if (TrimTutorial.isEnabled(_Activity, TrimTutorial.PREFS_TRIM_CENTER_TUTORIAL)) {
            _Tutorial.sendEvent(TrimTutorial.EVENT_TRIM_CENTER_ACTIVATED);
        } else if (TrimTutorial.isEnabled(_Activity, TrimTutorial.PREFS_TRIM_BOTTOM_TUTORIAL)) {
            _Tutorial.sendEvent(TrimTutorial.EVENT_TRIM_BOTTOM_ACTIVATED);
        }
    }

    void onTouch() {
        _Tutorial.onTouch();
    }
}
