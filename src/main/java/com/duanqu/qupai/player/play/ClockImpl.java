package com.duanqu.qupai.player.play;

import android.os.SystemClock;

/**
 * Milliseconds of uptime; time() counts from the last reset.
 */
public class ClockImpl implements Clock {

    private long _Base = SystemClock.uptimeMillis();

    @Override
    public long time() {
        return SystemClock.uptimeMillis() - _Base;
    }

    @Override
    public long absoluteTime() {
        return SystemClock.uptimeMillis();
    }

    @Override
    public void reset() {
        _Base = SystemClock.uptimeMillis();
    }
}
