/*
 * Stores self-timer settings. Only the use counter is persisted in SharedPreferences; the timing
 * values are fixed, apart from the initial delay, which depends on the counter.
 */
package com.duanqu.qupai.recorder;

import android.content.SharedPreferences;

public class RecorderPrefs {
    private static final String KEY_SELT_TIMER_USE_COUNT = "com.duanq.qupai.recorder.SELT_TIMER_USE_COUNT";

    private final SharedPreferences _Prefs;
    public RecorderPrefs(SharedPreferences prefs) {
        _Prefs = prefs;
    }

    /**
     * Reads the count, adds one and writes it back with apply(), which updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public void increaseSelfTimerUseCount() {
        _Prefs.edit().putInt(KEY_SELT_TIMER_USE_COUNT,
                getSelfTimerUseCount() + 1).apply();
    }

    private int getSelfTimerUseCount() {
        return _Prefs.getInt(KEY_SELT_TIMER_USE_COUNT, 0);
    }

    public int getSelfTimerInitialDelay() {
        // Uses the longer delay while the cancel tip is still shown. For example, a count of 2
        // gives 3000, and a count of 4 gives 1000.
        return hasSelfTimerCancelTip() ? 3000 : 1000;
    }

    public int getSelfTimerDelay() {
        return 5000;
    }

    public long getSelfTimerInterval() {
        return 1000;
    }

    /**
     * True for counts 0 through 3, so the tip stays on until increaseSelfTimerUseCount has been
     * called four times.
     */
    public boolean hasSelfTimerCancelTip() {
        return (getSelfTimerUseCount() <= 3);
    }
}
