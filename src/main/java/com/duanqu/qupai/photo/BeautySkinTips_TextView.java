package com.duanqu.qupai.photo;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

/**
 * The text tip shown the first times the beauty effect is turned on; it hides after a moment and
 * is no longer shown once it has been seen TIP_COUNT times.
 */
public class BeautySkinTips_TextView implements PhotoBeautySkinListener.OnBeautyEnabledListener {

    private static final String KEY_TIP_COUNT = "photo_beauty_tip_count";
    private static final int TIP_COUNT = 3;
    private static final long HIDE_DELAY_MS = 2000;

    private final TextView _View;
    private final SharedPreferences _Prefs;

    private final Runnable _Hide = new Runnable() {
        @Override
        public void run() {
            _View.setVisibility(View.GONE);
        }
    };

    BeautySkinTips_TextView(TextView view, SharedPreferences prefs) {
        _View = view;
        _Prefs = prefs;
        _View.setVisibility(View.GONE);
    }

    @Override
    public void onBeautyEnabled(boolean enable) {
        _View.removeCallbacks(_Hide);
        if (!enable) {
            _Hide.run();
            return;
        }

        final int count = _Prefs.getInt(KEY_TIP_COUNT, 0);
        if (count >= TIP_COUNT) {
            return;
        }
        _Prefs.edit().putInt(KEY_TIP_COUNT, count + 1).apply();

        _View.setVisibility(View.VISIBLE);
        _View.postDelayed(_Hide, HIDE_DELAY_MS);
    }
}
